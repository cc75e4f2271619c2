/*
 * Wraps one request: getInfo builds a RequestBean for an unencrypted GET whose reply is parsed
 * into UserInfoParserBean, and ServerDataManager calls back processData with the status, the
 * result and the error text.
 */
package com.melnotix.mainmodule.control;

import android.content.Context;
import android.widget.Toast;

import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.common.listener.UserInfoManagerListener;
import com.melnotix.mainmodule.common.manage.ServerDataManager;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.response.UserInfoParserBean;
import com.melnotix.mainmodule.utils.Utility;

/**
 * 重新获取个人信息(GET profile/new)，保存后通知调用方。
 */
public class UserInfoManager {

	private ServerDataManager serverDataManager;
	private Context context;

	public UserInfoManager(ServerDataManager serverDataManager, Context context) {
		this.serverDataManager = serverDataManager;
		this.context = context;
	}

	/**
	 * 成功时先 Utility.setAccountInfo 保存，再在主线程回调 OnLoadUserInfo；失败时只提示，不回调。
	 */
	public void getInfo(final UserInfoManagerListener listener) {
		RequestBean requestBean = new RequestBean();
		requestBean.setContext(context);
		requestBean.setRequestUrl("profile/new");
		requestBean.setParseClass(UserInfoParserBean.class);
		requestBean.setNeedEncrypting(false);
		requestBean.setHttpType(ElementComParams.HTTP_TYPE_GET_LINE);
		serverDataManager.getDataFromServerHttpGet(requestBean, new DataCallback<UserInfoParserBean>() {
			@Override
			public void processData(int requestStatus, UserInfoParserBean result, String errorMsg) {
				// Success needs both status 200 and a parsed result; a 200 with a null result is
				// handled as a failure.
				if (requestStatus == 200 && result != null) {
					Utility.setAccountInfo(context, result);
					if (listener != null) {
						listener.OnLoadUserInfo();
					}
				} else if (!Utility.judgeStatusCode(context, requestStatus, errorMsg)) {
					Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, false);
	}
}
