/*
 * Shows the bound bank card account passed in as the "data" extra, with the card number and ID
 * number masked. The button opens BindingCardEditActivity under request 1001 with the account id,
 * and a RESULT_OK return reloads the account from "profile/payAccount/2.0" through getData. When
 * that reload comes back with an empty message, a dialog offers to open the edit screen under
 * request 1002, whose RESULT_OK return closes this screen. back() reports RESULT_OK to the caller.
 */
package com.melnotix.mainmodule.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.PayAccountParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.Utility;

import java.util.LinkedHashMap;

public class BindingCardActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_binding;
	/**
	 * Account currently shown: filled from the intent in initView, replaced by setContent whenever
	 * it receives a non-null account, and cleared in back(); onClick does nothing while it is
	 * null.
	 */
	public PayAccountParserBean bean;
	private TextView binding_card_tv_realname, binding_card_tv_banknum,
			binding_card_tv_bankname, binding_card_tv_cardType,
			binding_card_tv_certificateType, binding_card_tv_certificateNum,
			binding_card_tv_phone;

	@Override
	public int viewById() {
		return R.layout.activity_binding_card;
	}

	protected void initView() {
		btn_binding = $(R.id.btn_binding);
		// Read before initData calls setContent; a missing extra leaves every label empty and the
		// button inert.
		bean = (PayAccountParserBean) getIntent().getSerializableExtra("data");
		btn_binding.setOnClickListener(this);
		binding_card_tv_realname = $(R.id.binding_card_tv_realname);
		binding_card_tv_banknum = $(R.id.binding_card_tv_banknum);
		binding_card_tv_bankname = $(R.id.binding_card_tv_bankname);
		binding_card_tv_cardType = $(R.id.binding_card_tv_cardType);
		binding_card_tv_certificateType = $(R.id.binding_card_tv_certificateType);
		binding_card_tv_certificateNum = $(R.id.binding_card_tv_certificateNum);
		binding_card_tv_phone = $(R.id.binding_card_tv_phone);
	}

	protected void initData() {
		setTitle("银行卡信息");
		showBackBtn();
		setContent(bean);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_binding) {
			if (bean == null) {
				return;
			}
			Intent intent = new Intent(BindingCardActivity.this,
					BindingCardEditActivity.class);
			intent.putExtra("id", bean.getPayAccountId() + "");
			startActivityForResult(intent, 1001);
		}
	}

	private void getData() {
		try {
			RequestBean bean = new RequestBean();

			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

			bean.setRequestDataMap(map);
			bean.setContext(this);

			// The request sends no parameters; the map stays empty.
			bean.setRequestUrl("profile/payAccount/2.0");

			bean.setNeedEncrypting(false);
			bean.setNeedSetCookie(true);
			bean.setParseClass(PayAccountParserBean.class);
			bean.setHttpType(ElementComParams.HTTP_TYPE_GET_MARK);
			serverDataManager.getDataFromServerHttpGet(bean,
					new DataCallback<PayAccountParserBean>() {

						@Override
						public void processData(int responseCode,
								PayAccountParserBean account, String responMsg) {
							if (responseCode == 200) {
								// The branch depends on whether the response message is non-empty,
								// not on the parsed account: a non-empty message shows the account
								// and offers a rebind, and an empty one offers to add a card.
								if (Utility.isNotNull(responMsg)) {
									btn_binding.setVisibility(View.VISIBLE);
									btn_binding.setText("重新绑定");
									setContent(account);
								} else {
									btn_binding.setVisibility(View.VISIBLE);
									btn_binding.setText("确认添加");
									new AlertDialog.Builder(
											BindingCardActivity.this)
											.setMessage("您还没有绑定银行卡，请绑定")
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															Intent intent = new Intent(
																	BindingCardActivity.this,
																	BindingCardEditActivity.class);
															// Unlike request 1001, no account id is sent here.
															startActivityForResult(
																	intent, 1002);
														}
													})
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															back();
														}
													}).show();
								}
							} else {
								if (!Utility.judgeStatusCode(BindingCardActivity.this,
										responseCode, responMsg)) {
									toast("请求数据失败");
								}
							}
						}
					}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the given account as the current one before filling the labels; a null account leaves
	 * the screen unchanged.
	 */
	private void setContent(PayAccountParserBean bean) {
		if (bean != null) {
			this.bean = bean;
			binding_card_tv_realname.setText(bean.getAccountName());
			String bankNum = bean.getAccountNo();
			// 截取银行卡前6位和后三位之间的字符串
			if (bankNum.length() > 9) {
				// For "1234567890123", the middle "7890" becomes "****", giving "123456****123";
				// numbers of 9 or fewer characters leave the label unchanged.
				String sub = bankNum.substring(6, bankNum.length() - 3);
				String sub1 = "";
				for (int i = 0; i < sub.length(); i++) {
					sub1 += "*";
				}
				String a = bankNum.substring(0, 6) + sub1 + bankNum.substring(bankNum.length() - 3);
				binding_card_tv_banknum.setText(a);
			}
			binding_card_tv_bankname.setText(bean.getBankFullname());
			// Code and label arrays are matched by index, so they must stay parallel; an unknown
			// code leaves the label unchanged.
			for (int i = 0; i < Utility.cardTypeCodeArray.length; i++) {
				if (Utility.cardTypeCodeArray[i].equals(bean.getCardType())) {
					binding_card_tv_cardType.setText(Utility.cardTypeArray[i]);
					break;
				}
			}
			for (int i = 0; i < Utility.certificateTypeCodeArray.length; i++) {
				if (Utility.certificateTypeCodeArray[i].equals(bean.getIdType())) {
					binding_card_tv_certificateType
							.setText(Utility.certificateTypeArray[i]);
					break;
				}
			}
			String displayIdNo = "";
			String idNo = bean.getIdNo();
			// The last four characters are replaced with stars, so "ABC12345" shows as "ABC1****";
			// IDs of four or fewer characters are shown as they are.
			if (idNo.length() > 4) {
				String sub = idNo.substring(idNo.length() - 4, idNo.length());
				displayIdNo = idNo.replace(sub, "****");
				binding_card_tv_certificateNum.setText(displayIdNo);
			} else {
				binding_card_tv_certificateNum.setText(idNo);
			}
			binding_card_tv_phone.setText(bean.getTelephone());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only RESULT_OK returns act here: 1001 reloads the account and 1002 closes this screen.
		// super is called in every case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				getData();
				break;

			case 1002:
				finish();
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void back() {
		// Tells the caller RESULT_OK and drops the account before the base class handles going
		// back.
		setResult(RESULT_OK);
		bean = null;
		super.back();
	}
}
