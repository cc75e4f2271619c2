/*
 * Runs the login screen. It pre-fills the phone-number field and password from LoginData rows read
 * from app.db newest first, and keeps the remember checkbox and password in step with whatever
 * number is typed or picked from the drop-down. The login button runs validate and then doLogin,
 * which posts the credentials to "auth" through serverDataManager. On a 200 reply it stores both
 * strings, updates or inserts the LoginData row, and waits for UserInfoManager before opening
 * MainActivity and calling ping. The customer-service row opens a dial dialog that requests
 * CALL_PHONE at runtime on API 23 and above, and onRequestPermissionsResult places the call once
 * it is granted.
 */
package com.melnotix.mainmodule.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotix.mainmodule.BaseApplication;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.common.listener.NetConnectListener;
import com.melnotix.mainmodule.common.listener.ProgressDialogListener;
import com.melnotix.mainmodule.common.listener.UserInfoManagerListener;
import com.melnotix.mainmodule.common.manage.ServerDataManager;
import com.melnotix.mainmodule.control.UserInfoManager;
import com.melnotix.mainmodule.response.ElementParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.response.UserInfoParserBean;
import com.melnotix.mainmodule.rxsupport.LoginData;
import com.melnotix.mainmodule.utils.ElementNetUtil;
import com.melnotix.mainmodule.utils.ElementUtil;
import com.melnotix.mainmodule.utils.SharePrefUtil;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.utils.loggerUtils;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private AutoCompleteTextView login_mobile;
	private ImageView login_name_select;
	private ImageView login_name_clear;
	private EditText login_password;
	private ImageView openE;
	private ImageView closeE;
	private Button login;
	private CheckBox checkBox;
	private LinearLayout kefu;
	private TextView forget_password;
	private TextView registered;
	/**
	 * Read by both eye icons. When true, the next tap on either icon reveals the password, and
	 * then the flag flips to false. It starts true, so the first tap shows the text.
	 */
	private boolean pwdIsVisible = true;
	/**
	 * Saved accounts from app.db ordered by id descending, so index 0 is the newest row. The
	 * adapter, the text watcher and the login callback all use it. initData fills it and doLogin
	 * reloads it before each request.
	 */
	private List<LoginData> datas;
	private BaseApplication app;
	
	/**
	 * Passed to requestPermissions and matched in onRequestPermissionsResult; results for any
	 * other code are left to the superclass.
	 */
	private static final int REQUEST_CALL_PHONE_CODE = 21;

	@Override
	public int viewById() {
		return R.layout.main_activity_login;
	}

	@Override
	protected void initView() {
		this.login_mobile = $(R.id.login_mobile);
		this.login_name_select = $(R.id.login_name_select);
		this.login_name_clear = $(R.id.login_name_clear);
		this.login_password = $(R.id.login_password);
		this.openE = $(R.id.openE);
		this.closeE = $(R.id.closeE);
		this.login = $(R.id.login);
		this.checkBox = $(R.id.remember_password);
		this.kefu = $(R.id.kefu);
		this.forget_password = $(R.id.forget_password);
		this.registered = $(R.id.registered);
		this.login_name_select.setOnClickListener(this);
		this.login_name_clear.setOnClickListener(this);
		this.openE.setOnClickListener(this);
		this.closeE.setOnClickListener(this);
		this.forget_password.setOnClickListener(this);
		this.registered.setOnClickListener(this);
		this.login.setOnClickListener(this);
		// kefu is the only clickable view that does not go through onClick; MyPhoneListener shows
		// the dial dialog instead.
		this.kefu.setOnClickListener(new MyPhoneListener());

	}

	@Override
	protected void initData() {
		setTitle(getString(R.string.login));
		showBackBtn();
		datas = new ArrayList<LoginData>();
		app = (BaseApplication) getApplicationContext();
		// 把首次用户使用应用置为false
		SharePrefUtil.saveBoolean(this, "first_use_app_key", false);
		// Clears stored cookies each time the screen opens, before doLogin asks for a new one
		// through setNeedSetCookie(true).
		ElementNetUtil.clearCookie(this);
		// Replaces the empty list created above with the database rows, newest first because of
		// "id desc".
		datas = app.db.findAll(LoginData.class, "id desc");

		login_mobile.setDropDownBackgroundResource(R.drawable.edit_bg);
		login_mobile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking an account loads its stored password only when that row was saved with
				// remember set; otherwise the password is cleared and the box is unchecked.
				// setSelection puts the cursor after the last character.
				LoginData item = (LoginData) parent.getItemAtPosition(position);
				if (item.isRemember()) {
					checkBox.setChecked(true);
					login_password.setText(item.getPassword());
					login_password.setSelection(item.getPassword().length());
				} else {
					checkBox.setChecked(false);
					login_password.setText("");
				}
			}
		});

		// 填充数据集
		ArrayAdapter<LoginData> adapter = new ArrayAdapter<LoginData>(this, R.layout.item_auto_textview, datas);

		// 绑定适配器到输入框中
		login_mobile.setAdapter(adapter);
		// With at least one saved account, the newest row fills the number field. setText with
		// false skips filtering so the drop-down is not triggered, and dismissDropDown below
		// closes it anyway.
		if (datas != null && datas.size() > 0) {
			login_mobile.setText(datas.get(0).getName(), false);
			login_mobile.setSelection(datas.get(0).getName().length());
			if (datas.get(0).isRemember()) {
				checkBox.setChecked(true);
				login_password.setText(datas.get(0).getPassword());
				login_password.setSelection(datas.get(0).getPassword().length());
			} else {
				login_password.setText("");
				checkBox.setChecked(false);
			}
			// 默认不弹出下拉框
			login_mobile.dismissDropDown();
		}
		// The watcher is attached only after the pre-fill above, so filling the field from the
		// newest row does not run afterTextChanged.
		login_mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field hides the clear icon and wipes both the password and the remember
				// box.
				if ("".equals(s.toString())) {
					login_name_clear.setVisibility(View.GONE);
					checkBox.setChecked(false);
					login_password.setText("");
				} else {
					// Only text that passes Utility.isMobileNO is looked up. The loop does not
					// break, so with duplicate names the last match, which is the oldest row,
					// wins. For example, typing a saved number whose row has remember set refills
					// its password; any other text clears it.
					if (Utility.isMobileNO(s.toString())) {
						LoginData loginData = null;
						for (int i = 0; i < datas.size(); i++) {
							if (s.toString().equals(datas.get(i).getName())) {
								loginData = datas.get(i);
							}
						}
						if (loginData != null && loginData.isRemember()) {
							checkBox.setChecked(true);
							login_password.setText(loginData.getPassword());
							login_password.setSelection(loginData.getPassword().length());
						} else {
							checkBox.setChecked(false);
							login_password.setText("");
						}
					} else {
						checkBox.setChecked(false);
						login_password.setText("");
					}
					login_name_clear.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The two eye icons swap visibility on each tap, so only one shows at a time, and both
		// apply the same flag test. Starting from true, tapping openE reveals the text and shows
		// closeE; tapping closeE then masks it again.
		if (id == R.id.openE) {// 显示
			if (pwdIsVisible) {
				// 如果选中，显示密码
				login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				// 否则隐藏密码
				login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			pwdIsVisible = !pwdIsVisible;
			openE.setVisibility(View.GONE);
			closeE.setVisibility(View.VISIBLE);
		} else if (id == R.id.closeE) {// 隐藏
			if (pwdIsVisible) {
				// 如果选中，显示密码
				login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				// 否则隐藏密码
				login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			pwdIsVisible = !pwdIsVisible;
			openE.setVisibility(View.VISIBLE);
			closeE.setVisibility(View.GONE);
		} else if (id == R.id.login_name_select) {// 下拉
			// The drop-down opens only when saved accounts exist, with the cursor moved to the end
			// first.
			if (datas != null && datas.size() > 0) {
				login_mobile.setSelection(login_mobile.length());
				login_mobile.showDropDown();
			}
		} else if (id == R.id.login_name_clear) {// 清除内容
			// Clearing the number also fires afterTextChanged with an empty string, which unchecks
			// remember and hides this clear icon.
			login_password.setText("");
			login_mobile.setText("");
		} else if (id == R.id.forget_password) {
			startActivity(new Intent(this, ForgetPasswordActivity.class));
		} else if (id == R.id.registered) {
			startActivity(new Intent(this, RegisterActivity.class));
		} else if (id == R.id.login) {
			if (validate()) {
				doLogin();
			}
		}

	}

	/** 校验手机号和密码输入 */
	private boolean validate() {
		// Checks run in order and stop at the first failure with a toast: number empty, password
		// empty, then password shorter than 6 characters. For example, "12345" fails only the
		// third check. The length is measured on the untrimmed text, while doLogin sends the
		// trimmed text.
		if (ElementUtil.isNull(login_mobile.getText().toString())) {
			toast("请输入手机号码");
			return false;
		}
		if (ElementUtil.isNull(login_password.getText().toString())) {
			toast("请输入密码");
			return false;
		}
		if (login_password.getText().toString().length()<6) {
			toast("密码位数至少为6位");
			return false;
		}
		return true;
	}

	private void doLogin() {
		try {
			// Reloads saved accounts so the success callback compares against the current rows,
			// not the list loaded in initData.
			datas = app.db.findAll(LoginData.class, "id desc");
			RequestBean bean = new RequestBean();
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("username", login_mobile.getText().toString().trim());
			map.put("password", login_password.getText().toString().trim());
			bean.setRequestDataMap(map);
			bean.setContext(this);
			// Posts the username and password map as JSON to the "auth" path without encryption,
			// and asks the manager to store the returned cookie.
			bean.setRequestUrl("auth");
			// 设置参数是否加密
			bean.setNeedEncrypting(false);
			bean.setNeedSetCookie(true);
			bean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);

			serverDataManager.getDataFromServer(bean,
					new DataCallback<ElementParserBean>() {

						@Override
						public void processData(int statusCode, ElementParserBean result, String errString) {
							// On 200, the typed number and password are written to light storage
							// under SP_MAIN_MOBILE and SP_MAIN_PASSWORD whatever the checkbox
							// says; the checkbox only governs the LoginData row.
							if (statusCode == 200) {
								Utility.saveStringToLightDB(LoginActivity.this, "SP_MAIN_MOBILE", login_mobile.getText().toString());
								Utility.saveStringToLightDB(LoginActivity.this, "SP_MAIN_PASSWORD", login_password.getText().toString());
								boolean isUser = false;
								// An existing row for the number is updated in place, keeping the
								// password only when remember is checked and storing an empty one
								// otherwise. If no row matches, a new row is saved under the same
								// rule.
								if (datas != null) {
									for (int i = 0; i < datas.size(); i++) {
										LoginData temp = datas.get(i);
										if (temp.getName().equals(login_mobile.getText().toString())) {
											temp.setPassword(checkBox.isChecked() ? login_password.getText().toString() : "");
											temp.setRemember(checkBox.isChecked());
											app.db.update(temp);
											isUser = true;
											break;
										}
									}
								}
								if (!isUser) {
									LoginData loginData = new LoginData(login_mobile.getText().toString(), checkBox.isChecked() ? login_password.getText().toString() : "", checkBox.isChecked());
									app.db.save(loginData);
								}

								// MainActivity is started only from OnLoadUserInfo; RESULT_OK is
								// set and back() is called at the same moment.
								new UserInfoManager(serverDataManager, LoginActivity.this).getInfo(new UserInfoManagerListener() {
									@Override
									public void OnLoadUserInfo() {
										startActivity(new Intent(LoginActivity.this, MainActivity.class));
										setResult(RESULT_OK);
										back();
									}
								});

								// ping is called in the same 200 branch, outside the user-info
								// listener.
								ping();

							} else {
								// A non-200 code goes to Utility.judgeStatusCode first, and the
								// generic wrong-number-or-password toast appears only when it
								// returns false.
								if(!Utility.judgeStatusCode(LoginActivity.this, statusCode, errString)) {
									toast("手机号或密码错误");
								}
							}
						}
					}, false);

		} catch (Exception e) {
			// An exception while building or sending the request is only logged; the screen stays
			// as it is.
			loggerUtils.E(TAG, e);
		}
	}

	/**
	 * Shows a confirm dialog with the service number. Confirming dials at once below API 23 or
	 * when CALL_PHONE is already granted. Otherwise it requests the permission and returns,
	 * leaving the call to onRequestPermissionsResult.
	 */
	public class MyPhoneListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			ZHYAlertDialog.show(LoginActivity.this, "", "400-000-0000", "拨打", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (Build.VERSION.SDK_INT >= 23) {
						int checkCallPhonePermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE);
						if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE_CODE);
							return;
						} else {
							Utility.callPhone(LoginActivity.this, "");
						}
					} else {
						Utility.callPhone(LoginActivity.this, "");
					}
				}
			}, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == REQUEST_CALL_PHONE_CODE) {
			// Only the first result is checked because the request asks for CALL_PHONE alone. A
			// denial, or an empty array from an interrupted request, shows a toast instead.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Utility.callPhone(LoginActivity.this, "");
			} else {
				toast("请同意打电话权限");
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Posts to "profile/ping" through its own ServerDataManager built on host_url. Its progress
	 * and network listeners do nothing and its callback ignores the reply, so nothing on screen
	 * reacts. Unlike auth, it does not ask for cookies to be set.
	 */
	public void ping() {
		RequestBean bean = new RequestBean();
		bean.setContext(this);
		bean.setRequestUrl("profile/ping");
		bean.setParseClass(UserInfoParserBean.class);
		bean.setNeedEncrypting(false);
		bean.setNeedSetCookie(false);
		bean.setHttpType(ElementComParams.HTTP_TYPE_POST_STRING);

		new ServerDataManager(this, getResources().getString(R.string.host_url), new ProgressDialogListener() {
			@Override
			public void show(String message) {

			}

			@Override
			public void dismiss() {

			}
		}, new NetConnectListener(this) {
			@Override
			public void onFailure() {

			}

			@Override
			public void onSuccess() {

			}
		}).getDataFromServer(bean, new DataCallback<UserInfoParserBean>() {
			@Override
			public void processData(int statusCode, UserInfoParserBean userInfoParserBean, String errString) {
			}
		}, false);
	}


}
