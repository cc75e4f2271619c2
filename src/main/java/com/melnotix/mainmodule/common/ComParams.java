/*
 * Holds app-wide constants. These are field names, delimiters paired with regex-escaped forms for
 * String.split, SharedPreferences keys, bundle keys, small integer codes, millisecond limits,
 * broadcast action names, storage paths and lookup tables. The three maps are public, static and
 * mutable. Static initializers fill them once when the class loads, so any caller can change them
 * for the whole process. BACK_CODE is a JSON array of objects, each with bankCode and bankName
 * keys.
 */
package com.melnotix.mainmodule.common;

import java.util.HashMap;
import java.util.Map;

public class ComParams {
	// 常用常量
	public static final int SCALE = 5; // 保留位数
	// 各种字段
	public static final String ID = "id";
	public static final String USERID = "userId";
	public static final String CREATEDTIME = "createdTime";
	public static final String LASTMODIFIEDTIME = "lastModifiedTime";
	public static final String STATUS = "status";
	public static final String DBNAME = "zhenhaoyundriver.db";
	public static final String ALARMSOURCE = "alarmSource";
	public static final String DESCRIPTION = "description";
	public static final String NUMBER = "number";
	public static final String LICENSEPLATE = "licensePlate";
	public static final String PROCESSSTATUS = "processStatus";
	// 分割符
	public static final String CHAR_SEP_1 = "|";
	/**
	 * The longer separators contain the single bar, so text joined with CHAR_SEP_2 or CHAR_SEP_3
	 * must be split with the matching longer pattern. For example, "a||b" split by REGU_SEP_1
	 * yields "a", "", "b" instead of "a", "b".
	 */
	public static final String CHAR_SEP_2 = "||";
	public static final String CHAR_SEP_3 = "|*|";
	/**
	 * Regex forms of the separators for String.split. A bare "|" is an alternation of empty
	 * patterns and would split between every character, so each bar, and the star in REGU_SEP_3,
	 * is escaped.
	 */
	public static final String REGU_SEP_1 = "\\|";
	public static final String REGU_SEP_2 = "\\|\\|";
	public static final String REGU_SEP_3 = "\\|\\*\\|";
	// 通用sharedPreference
	public static final String SP_MAIN_ACCOUNT_JSON = "SP_MAIN_ACCOUNT_JSON";
	public static final String SP_MAIN_SAVED_CAR_INFO = "SP_MAIN_SAVED_CAR_INFO";
	public static final String SP_MAIN_LAST_LOCATION = "SP_MAIN_LAST_LOCATION";// 上次地理位置
	public static final String SP_MAIN_LAST_REQUEST_TIME = "SP_MAIN_LAST_REQUEST_TIME";// 上次请求时间
	public static final String SP_MAIN_CURRENT_LOCATION = "SP_MAIN_CURRENT_LOCATION";// 当前地理位置
	/**
	 * These four keys together hold the state of one photo pick: file path, index and the two
	 * output sizes.
	 */
	public static final String SP_MAIN_PHOTO_CHOOSE_FILE_PATH = "SP_MAIN_PHOTO_CHOOSE_FILE_PATH";
	public static final String SP_MAIN_PHOTO_CHOOSE_INDEX = "SP_MAIN_PHOTO_CHOOSE_INDEX";
	public static final String SP_MAIN_PHOTO_CHOOSE_OUTPUT_X = "SP_MAIN_PHOTO_CHOOSE_OUTPUT_X";
	public static final String SP_MAIN_PHOTO_CHOOSE_OUTPUT_Y = "SP_MAIN_PHOTO_CHOOSE_OUTPUT_Y";
	public static final String SP_MAIN_CURRENT_ORDER_ID = "SP_MAIN_CURRENT_ORDER_ID";
	/**
	 * Each cached order list has its own key, so writing or removing one leaves the others
	 * untouched.
	 */
	public static final String SP_MAIN_CACHE_ORDER_DJD = "SP_MAIN_CACHE_ORDER_DJD";
	public static final String SP_MAIN_CACHE_ORDER_DQS = "SP_MAIN_CACHE_ORDER_DQS";
	public static final String SP_MAIN_CACHE_ORDER_UNDERWAY = "SP_MAIN_CACHE_ORDER_UNDERWAY";
	public static final String SP_NEW_ORDER_DQS = "SP_NEW_ORDER_DQS"; // 待抢单
	public static final String SP_NEW_ORDER_DFC = "SP_NEW_ORDER_DFC";
	public static final String SP_NEW_ORDER_UNDERWAY = "SP_NEW_ORDER_UNDERWAY"; // 进行中

	/**
	 * Unlike its neighbours, this key's stored string is just FIRST, so no other preference in the
	 * same file may use that name.
	 */
	public static final String SP_FLOAT_BTN_FIRST = "FIRST";
	public static final String SP_MAIN_PASSWORD = "SP_MAIN_PASSWORD";
	public static final String SP_MAIN_IN_PHONE = "SP_MAIN_IN_PHONE";
	public static final String SP_MAIN_REGISTER_ID = "SP_MAIN_REGISTER_ID";
	public static final String SP_MAIN_LAST_GUIDE_CODE = "SP_MAIN_LAST_GUIDE_CODE";
	public static final String SP_ORDER_MAIN_CURRENT = "SP_ORDER_MAIN_CURRENT";
	public static final String SP_ORDER_MAIN_OLD = "SP_ORDER_MAIN_OLD";
	public static final String SP_ORDER_SEARCH = "SP_ORDER_SEARCH";
	public static final String SP_FOCUS_LINES = "SP_FOCUS_LINES";
	/**
	 * The stored key ends in _BOOLEAN while the constant name does not, so read and write it only
	 * through this constant.
	 */
	public static final String SP_SHANG_XIA_BAN = "SP_SHANG_XIA_BAN_BOOLEAN";
	public static final String SP_WIFI_NAME = "SP_WIFI_NAME";
	public static final String SP_WIFI_PASSWORD = "SP_WIFI_PASSWORD";

	// key
	public static final String KEY_ID = "KEY_ID";
	/**
	 * Most key strings repeat the constant name. KEY_DESCRIPTION holds the same text as
	 * DESCRIPTION, so both reach the same entry in one bundle or map.
	 */
	public static final String KEY_ORDER_ID = "KEY_ORDER_ID";
	public static final String KEY_FROM = "KEY_FROM";
	public static final String KEY_FILE_PATH_1 = "KEY_FILE_PATH_1";
	public static final String KEY_FILE_PATH_2 = "KEY_FILE_PATH_2";
	public static final String KEY_UPLOAD_NAME_1 = "KEY_UPLOAD_NAME_1";
	public static final String KEY_UPLOAD_NAME_2 = "KEY_UPLOAD_NAME_2";
	public static final String KEY_MESSAGE = "KEY_MESSAGE";
	public static final String KEY_SHOW_ORDER_LIST = "KEY_SHOW_ORDER_LIST";
	public static final String KEY_SHOW_ORDER_SEARCH = "KEY_SHOW_ORDER_SEARCH";
	public static final String KEY_SHOW_ORDER_RECOMMED = "KEY_SHOW_ORDER_RECOMMED";
	public static final String KEY_APPURL = "appUrl";
	public static final String KEY_APPTYPE = "appType";
	public static final String KEY_VERSION = "version";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_NEEDUPDATE = "needUpdate";
	public static final String TAG_JUMP = "TAG_JUMP";

	// 点击来源
	public static final int FROM_NORMAL = 0;
	/**
	 * Click-source codes run 0 to 3. The same values recur in the jump, picture and head-image
	 * groups below, so a code only has meaning together with the field it is read from.
	 */
	public static final int FROM_204 = 1;
	public static final int FROM_PUSH = 2;
	public static final int FROM_GRAB = 3;
	// 跳转类型
	public static final int JUMP_ABOUT = 0;
	public static final int JUMP_SERVISE = 1;
	// 不同图片来源
	public static final int CHOOSE_PICTURE = 1;
	/**
	 * TAKE_PICTURE is 0 and CHOOSE_PICTURE is 1, out of declaration order. All four values from 0
	 * to 3 are distinct, so they can serve as separate request codes.
	 */
	public static final int TAKE_PICTURE = 0;
	public static final int CROP = 2;
	public static final int CROP_PICTURE = 3;
	// 修改headui
	public static final int BY_DIALOG = 0;
	/**
	 * BY_DIALOG, BY_CAPTURE and BY_CHOOSE take 0 to 2, the same numbers as other groups, so they
	 * cannot be mixed into one switch with those codes.
	 */
	public static final int BY_CAPTURE = 1;
	public static final int BY_CHOOSE = 2;
	/**
	 * Times are in milliseconds: 60000 is one minute and 10000 is ten seconds. A location 45000 ms
	 * old is within MAX_USEFUL_LOCATION_TIME, while one 75000 ms old is not. This span is an int,
	 * but the age limit is a long.
	 */
	public static final int LOCATION_SPAN_NORMAL = 60000;// 正常情况1分钟
	public static final long MAX_USEFUL_LOCATION_TIME = 60000;// 60秒内的位置为有效位置
	public static final int MIN_REQUEST_TIME = 10000; // 10秒
	// 微信APP_ID
	public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
	// 广播名
	public static final String ACTION_ON_RECEIVE_LOCATION = "com.inthub.wuliubaodriver.view.activity.main.onreceivelocation";
	/**
	 * A receiver's intent filter must match the whole action string, so the sender and receiver
	 * must change together.
	 */
	public static final String ACTION_BOBAOYIN = "com.inthub.wuliubaodriver.view.activity.main.bobaoyin";
	public static final String ACTION_GET_NEW_ORDER = "com.inthub.wuliubaodriver.view.activity.main.getneworder";
	public static final String ACTION_GET_PUSH = "com.inthub.wuliubaodriver.view.activity.main.getpush";
	public static final String ACTION_SHARE_SUCCESS = "com.inthub.wuliubaodriver.share.success";
	public static final String ACTION_RECOMMEND = "com.inthub.wuliubaodriver.view.activity.main.recommend";
	public static final String ACTION_ORDER_NEW = "com.inthub.wuliubaodriver.view.service_new_order"; // 司机接单服务
	public static final String ACTION_SERVICE_HYH = "com.inthub.wuliubaodriver.view.service_hyh";// 好运换服务结束时的广播
	public static final String ACTION_GET_HYH = "com.inthub.wuliubaodriver.view.activity.main.gethyh";
	public static final String SMS_RECEIVE = "com.inthub.wuliubaodriver.sms_receive";
	public static final String ACTION_GET_WECHAT_SHARE_SUCCESS = "com.inthub.wuliubaodriver.wxapi.WXEntryActivity.getwechatsharesuccess";
	// URL参数
	public static final String IMAGE_PREFIX = "http://driver.example/file/";// 用于拼接上传图片的地址

	/**
	 * The first two paths start and end with a slash for appending to a root directory.
	 * UPLOAD_FILE_PATH_DOWNLOAD has neither, so the caller must add a separator when joining it.
	 */
	public static final String IMAGE_FILE_PATH = "/WuliubaoDriver/img/";
	public static final String UPLOAD_FILE_PATH = "/WuliubaoDriver/upload/";
	public static final String UPLOAD_FILE_PATH_DOWNLOAD = "WuliubaoDriver/download";
	// 好运换类型匹配
	public static Map<String, String> hyh_type = new HashMap<String, String>();

	// 举报类型匹配
	public static Map<String, String> post_jubao_type = new HashMap<String, String>();
	static {
		// Maps type codes to display labels. The map is public and mutable, so a put elsewhere
		// changes labels for the whole process.
		hyh_type.put("block", "好堵");
		hyh_type.put("warn", "好险");
		hyh_type.put("custom", "自定义");
		// This table runs the other way from hyh_type: the key is the shown label and the value is
		// the code, so a lookup needs the exact label text.
		post_jubao_type.put("欺诈", "fraud");
		post_jubao_type.put("色情", "eroticism");
		post_jubao_type.put("政治谣言", "political_rumor");
		post_jubao_type.put("常识性谣言", "common_rumor");
		post_jubao_type.put("诱导分享", "share_abduction");
		post_jubao_type.put("恶意营销", "smear_campaign");
		post_jubao_type.put("隐私信息收集", "privacy_collect");
		post_jubao_type.put("其他侵权类", "other_tort");
		post_jubao_type.put("其他违规", "other_violation");

	}

	// 气象类型映射
	public static Map<Integer, String> weathers = new HashMap<Integer, String>();
	static {
		// Keys run 0 to 31, plus 53 and 99. Any other code, such as 40, gets null from get, so
		// callers need a fallback.
		weathers.put(0, "晴");
		weathers.put(1, "多云");
		weathers.put(2, "阴");
		weathers.put(3, "阵雨");
		weathers.put(4, "雷阵雨");
		weathers.put(5, "雷阵雨伴有冰雹");
		weathers.put(6, "雨夹雪");
		weathers.put(7, "小雨");
		weathers.put(8, "中雨");
		weathers.put(9, "大雨");
		weathers.put(10, "暴雨");
		weathers.put(11, "大暴雨");
		weathers.put(12, "特大暴雨");
		weathers.put(13, "阵雪");
		weathers.put(14, "小雪");
		weathers.put(15, "中雪");
		weathers.put(16, "大雪");
		weathers.put(17, "暴雪");
		weathers.put(18, "雾");
		weathers.put(19, "冻雨");
		weathers.put(20, "沙尘暴");
		weathers.put(21, "小到中雨");
		weathers.put(22, "中到大雨");
		weathers.put(23, "大到暴雨");
		weathers.put(24, "暴雨到大暴雨");
		weathers.put(25, "大暴雨到特大暴雨");
		weathers.put(26, "小到中雪");
		weathers.put(27, "中到大雪");
		weathers.put(28, "大到暴雪");
		weathers.put(29, "浮尘");
		weathers.put(30, "扬沙");
		weathers.put(31, "强沙尘暴");
		weathers.put(53, "霾");
		// Code 99 maps to the label for none, not to a missing entry.
		weathers.put(99, "无");
	}

	// 银行编码与名称
	public static final String BACK_CODE = "[{\"bankCode\":\"ICBC\",\"bankName\":\"工商银行\"},{\"bankCode\":\"CCB\",\"bankName\":\"建设银行\"},{\"bankCode\":\"BOC\",\"bankName\":\"中国银行\"},{\"bankCode\":\"ABC\",\"bankName\":\"农业银行\"},{\"bankCode\":\"BCM\",\"bankName\":\"交通银行\"},{\"bankCode\":\"PSBC\",\"bankName\":\"邮储银行\"},{\"bankCode\":\"CMB\",\"bankName\":\"招商银行\"},{\"bankCode\":\"CITIC\",\"bankName\":\"中信银行\"},{\"bankCode\":\"SPDB\",\"bankName\":\"浦东发展银行\"},{\"bankCode\":\"CIB\",\"bankName\":\"兴业银行\"},{\"bankCode\":\"CMBC\",\"bankName\":\"民生银行\"},{\"bankCode\":\"CEB\",\"bankName\":\"光大银行\"},{\"bankCode\":\"PAB\",\"bankName\":\"平安银行\"},{\"bankCode\":\"HXB\",\"bankName\":\"华夏银行\"},{\"bankCode\":\"BOB\",\"bankName\":\"北京银行\"},{\"bankCode\":\"CGB\",\"bankName\":\"广发银行\"},{\"bankCode\":\"BOS\",\"bankName\":\"上海银行\"},{\"bankCode\":\"JSB\",\"bankName\":\"江苏银行\"},{\"bankCode\":\"BJRCB\",\"bankName\":\"北京农商银行\"},{\"bankCode\":\"CQRCB\",\"bankName\":\"重庆农商行\"},{\"bankCode\":\"SRCB\",\"bankName\":\"上海农商行\"},{\"bankCode\":\"NJCB\",\"bankName\":\"南京银行\"},{\"bankCode\":\"GRCB\",\"bankName\":\"广州农商银行\"},{\"bankCode\":\"NBCB\",\"bankName\":\"宁波银行\"},{\"bankCode\":\"HSB\",\"bankName\":\"徽商银行\"},{\"bankCode\":\"HZB\",\"bankName\":\"杭州银行\"},{\"bankCode\":\"GZCB\",\"bankName\":\"广州银行\"},{\"bankCode\":\"BODL\",\"bankName\":\"大连银行\"},{\"bankCode\":\"BOCD\",\"bankName\":\"成都银行\"},{\"bankCode\":\"HKB\",\"bankName\":\"汉口银行\"},{\"bankCode\":\"WZCB\",\"bankName\":\"温州银行\"},{\"bankCode\":\"CQCB\",\"bankName\":\"重庆银行\"},{\"bankCode\":\"WFCCB\",\"bankName\":\"潍坊银行\"},{\"bankCode\":\"CHAB\",\"bankName\":\"山东联盟-长安银行\"},{\"bankCode\":\"LWB\",\"bankName\":\"莱商银行\"},{\"bankCode\":\"DZB\",\"bankName\":\"德州银行\"},{\"bankCode\":\"QSB\",\"bankName\":\"齐商银行\"},{\"bankCode\":\"RZB\",\"bankName\":\"日照银行\"},{\"bankCode\":\"LSB\",\"bankName\":\"临商银行\"},{\"bankCode\":\"DYLSCZ\",\"bankName\":\"东营莱商村镇银行\"},{\"bankCode\":\"CJCCB\",\"bankName\":\"长江银行\"},{\"bankCode\":\"BOLY\",\"bankName\":\"洛阳银行\"},{\"bankCode\":\"GDNYB\",\"bankName\":\"广东南粤银行\"},{\"bankCode\":\"BONC\",\"bankName\":\"南昌银行\"},{\"bankCode\":\"BOXM\",\"bankName\":\"厦门银行\"},{\"bankCode\":\"JZCB\",\"bankName\":\"晋中银行\"},{\"bankCode\":\"JJCCB\",\"bankName\":\"九江银行\"},{\"bankCode\":\"ORDOS\",\"bankName\":\"鄂尔多斯银行\"},{\"bankCode\":\"TAB\",\"bankName\":\"泰安市商业银行\"},{\"bankCode\":\"BOLJ\",\"bankName\":\"龙江银行\"},{\"bankCode\":\"HUBNX\",\"bankName\":\"湖北省农村信用社\"},{\"bankCode\":\"BHRCB\",\"bankName\":\"天津滨海农村商业银行\"},{\"bankCode\":\"HBNX\",\"bankName\":\"河北省农村信用社\"},{\"bankCode\":\"GSNX\",\"bankName\":\"甘肃省农村信用社\"},{\"bankCode\":\"BSB\",\"bankName\":\"包商银行\"},{\"bankCode\":\"SHXNX\",\"bankName\":\"陕西省农村信用社\"}]";

}
