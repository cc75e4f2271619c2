/*
 * Shows the wallet screen: it fetches an income summary and displays one combined amount, and
 * routes taps on the bank card and bill rows through a check of the account's audit state. Only
 * audit state 1 opens the target screen; states 0, 2 and 3 show dialogs, the first offering a
 * phone call that needs the CALL_PHONE runtime permission on Android 6.0 and later. The insurance
 * row only shows a toast.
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.BillMainpageParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

import java.util.LinkedHashMap;

public class MyPurseActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout mine_bank;
	private LinearLayout mine_bill;
	private LinearLayout mine_baoxian;
	private TextView bill_all;

	@Override
	public int viewById() {
		return R.layout.activity_my_purse;
	}

	@Override
	protected void initView() {
		mine_bank = (LinearLayout) $(R.id.mine_bank);//我的银行卡
		mine_bill=(LinearLayout)$(R.id.my_bill);			 	
		bill_all=(TextView)$(R.id.bill_all);
		mine_baoxian=(LinearLayout)$(R.id.mine_baoxian);//我的保险
	}

	@Override
	protected void initData() {
		setTitle("我的钱包");
		showBackBtn();
		mine_bank.setOnClickListener(this);
		mine_bill.setOnClickListener(this);
		mine_baoxian.setOnClickListener(this);
		getData();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mine_bank) {
			// The string passed picks the destination once the account is approved: "0" for bank
			// cards, any other value for bills.
			initCertificationDialog("0");
		} else if (id == R.id.my_bill) {
			initCertificationDialog("1");
		} else if (id == R.id.mine_baoxian) {
			toast("功能正在路上，尽请期待");
		}
	}

	public void initCertificationDialog(String type) {// 进行其他操作的时候，判断一下是否认证成功
		// The audit state is read through Utility.getAccountInfo on every tap; states outside 0 to
		// 3 do nothing.
		switch (Utility.getAccountInfo(this).getAuditState()) {
		case 0:// 审核中
			ZHYAlertDialog.show(this, "", "资料审核中，请耐心等待", "联系我们", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
						// The contact button does not dismiss the dialog itself; it starts the
						// call permission flow.
						initCallPhonePermission();
				}
			}, "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			break;
		case 1:// 通过
			if(type.equals("0")){
				startActivity(new Intent(MyPurseActivity.this,MyBankCardActivity.class));
			}else{
				startActivity(new Intent(MyPurseActivity.this,MyBillActivity.class));
			}
			
			break;
		case 2:// 拒绝
			// States 2 and 3 share the same prompt, whose confirm button opens
			// CertificationActivity.
			case 3:
				
				ZHYAlertDialog.show(this, "", "您还未通过身份认证，请您先进行身份认证哦", "立即认证", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(MyPurseActivity.this, CertificationActivity.class));
					}
				}, "取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				break;

		default:
			break;
		}
	}

	public void initCallPhonePermission() {
		// Below API 23 the permission is granted at install time, so the call starts directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0才用动态权限
			// 检查是否有该权限
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				// 没有该权限，此处为申请权限
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE }, 10023);
			} else {// 有权限，调用系统打电话
				Utility.callPhone(this, "");
			}
		} else {
			Utility.callPhone(this, "");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 10023) {// 打电话
			// An empty grantResults, which Android delivers when the request is interrupted,
			// counts as refused.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Utility.callPhone(MyPurseActivity.this, "");
			} else {
				toast("请同意打电话权限");
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * @method getData:获取账单首页数据
	 * @return void
	 */
	private void getData() {
		try {
			RequestBean bean = new RequestBean();
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			bean.setRequestDataMap(map);
			map.put("startTime", "");
			map.put("endTime", "");
			bean.setContext(this);
			// GET to bill/income with the cookie attached, parsed into BillMainpageParserBean.
			bean.setRequestUrl("bill/income");
			bean.setNeedEncrypting(false);
			bean.setNeedSetCookie(true);
			bean.setParseClass(BillMainpageParserBean.class);
			bean.setHttpType(ElementComParams.HTTP_TYPE_GET_MARK);
			serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<BillMainpageParserBean>() {

				@Override
				public void processData(int statusCode, BillMainpageParserBean result, String errorMsg) {
					if (statusCode == 200 && result != null) {// 成功
						// The three amounts are added before get2Dot formats them; for example
						// 100, 20 and 3 give 123.
						bill_all.setText(Utility.get2Dot(result.getTotal()+result.getAllunpaid()+result.getUnpaid()) );
					} else {
						// judgeStatusCode handles the failure first; the generic toast shows only
						// when it returns false.
						if (!Utility.judgeStatusCode(MyPurseActivity.this, statusCode, errorMsg)) {
							toast("请求数据失败");
						}
					}

				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



}
