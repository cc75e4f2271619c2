/*
 * Holds the module's shared constants: key strings, request-format and HTTP method flags, result
 * and network status codes, language codes, SOAP settings and field separators. ServerDataManager
 * reads the HTTP method flags in BaseTask to choose a request. It also uses the NET_ codes as
 * Message.what values sent from task to handler.
 */
package com.melnotix.mainmodule.common;

/**
 * 类名:ElementComParams
 * 描述:常量
 */
public class ElementComParams {

	public static final String SP_MAIN_COOKIE = "SP_MAIN_COOKIE";
	public static final String SP_MAIN_SESSION_ID = "SP_MAIN_SESSION_ID";
	public static final String SP_MAIN_ACCOUNT_JSON = "SP_MAIN_ACCOUNT_JSON";

	public static final String SP_MAIN_MOBILE = "SP_MAIN_MOBILE";
	public static final String SP_MAIN_USERNAME = "SP_MAIN_USERNAME";
	public static final String SP_MAIN_PASSWORD = "SP_MAIN_PASSWORD";
	public static final String SP_MAIN_SPLASH_URL = "SP_MAIN_SPLASH_URL";

	//默认默认和服务器，获取数据数据的默认类型
	public static final int HTTP_TYPE_DEFAULT = 0;
	/**
	 * These request-format flags (0 to 5) are a separate set from the HTTP method flags below, and
	 * the two sets overlap in value.
	 */
	public static final int HTTP_TYPE_GET_LINE = 1;
	public static final int HTTP_TYPE_GET_MARK = 2;
	public static final int HTTP_TYPE_POST_JSON = 3;
	public static final int HTTP_TYPE_POST_PARAM = 4;
	public static final int HTTP_TYPE_POST_STRING = 5;

	/**
	 * BaseTask's switch reads these method flags. A flag outside 1 to 7 matches no case, so the
	 * task sends a null result and the callback receives status -1.
	 */
	public static final int HTTP_POST = 1;
	public static final int HTTP_GET = 2;
	public static final int HTTP_SOAP = 3;
	public static final int HTTP_SOAP_DIRECT = 4;
	public static final int HTTP_SOAP_MAGENTO = 5;
	public static final int HTTP_PUT = 6;
	public static final int HTTP_DELETE = 7;


	/**
	 * These status pairs keep data results in the 130s and upload results in the 120s, so the two
	 * cannot be confused.
	 */
	public static final int GET_DATA_SUCCESS = 130;    //获取数据成功
	public static final int GET_DATA_FAILURE = 131;    //获取数据失败

	public static final int UPLOAD_SUCCESS = 120;       //上传文件成功
	public static final int UPLOAD_FAILURE = 121;       //上传文件失败

	/**
	 * These are used as Message.what. The task sends NET_SUCCESS or NET_FAILED, and the handler
	 * treats any other value, such as TIME_OUT, as status -1. They share values with HTTP_POST and
	 * HTTP_GET, so the two sets must not be tested in one switch.
	 */
	public static final int NET_SUCCESS = 1;          //有网络
	public static final int NET_FAILED = 2;           //网络连接失败
	public static final int TIME_OUT = 3;             //网络连接超时

	public final static int LANG_CHINESE = 0;   //中文或者简体中文
	public final static int LANG_ENGLISH = 1;


	//获取数据配置数据
	public static final String PAGE_SIZE = "10";

	public static final int REQUEST_CALL_PHONE_CODE = 10023;

	public static final String KEY_OBJECT = "KEY_OBJECT";
	public static final String KEY_JSON = "KEY_JSON";
	public static final String KEY_STATUS = "KEY_STATUS";
	public static final String KEY_FROM = "KEY_FROM";
	public static final String KEY_HEAD = "KEY_HEAD";

	public static final String KEY_TEXT = "KEY_TEXT";
	public static final String KEY_PIC_URL = "KEY_PIC_URL";
	public static final String KEY_THUMB_URL = "KEY_THUMB_URL";
	public static final String KEY_TITLE = "KEY_TITLE";

	public static final String KEY_ID = "KEY_ID";
	public static final String KEY_MESSAGE = "KEY_MESSAGE";
	public static final String KEY_NAME = "KEY_NAME";
	public static final String KEY_FLAG = "KEY_FLAG";
	public static final String KEY_TYPE = "KEY_TYPE";
	public static final String KEY_VALUE = "KEY_VALUE";
	public static final String KEY_INFO = "KEY_INFO";
	public static final String KEY_MOBILE = "KEY_MOBILE";
	public static final String KEY_URL = "KEY_URL";

	public static final String SP_NAME_MAIN = "SP_NAME_MAIN";



	public static final String FIRST_USE_APP_SP_KEY = "first_use_app_key";
	public static final String FIRST_order_SP_KEY = "first_order_app_key";

	/**
	 * These are the settings for SOAP calls: endpoint, operation name, namespace, SOAP action, API
	 * key and user name.
	 */
	public static final String SOAP_URL = "http://api.shop.example/api/v2_soap/";
	public static final String SOAP_METHOD_NAME = "ProcessRequest";
	public static final String SOAP_NAMESPACE = "urn:Magento";
	public static final String SOAP_ACTION = "http://tempuri.org/ProcessRequest";
	public static final String SOAP_AIP_KEY = "YOUR_API_KEY";
	public static final String SOAP_USERNAME = "api_user";

	/**
	 * Each CHAR_ value is the literal text used to join fields. The matching REGU_ value escapes
	 * the regex metacharacters | and * so it can be passed to String.split. Splitting on the raw
	 * "||" would match the empty string and break between every character, while
	 * "a||b".split(REGU_SEP_2) gives a and b.
	 */
	public static final String CHAR_SEP_2 = "||";
	public static final String REGU_SEP_2 = "\\|\\|";
	public static final String CHAR_SEP_3 = "|*|";
	public static final String REGU_SEP_3 = "\\|\\*\\|";
	public static final String CHAR_SEP_1 = "|";
	public static final String REGU_SEP_1 = "\\|";
}
