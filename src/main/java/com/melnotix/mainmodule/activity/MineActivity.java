/*
 * Builds a profile screen as a fragment: viewById supplies the layout, bindView looks up the
 * views, and afterView sets the title, wires the click listeners and fills in the name, number,
 * avatar and audit state from Utility.getAccountInfo. afterView relies on bindView having filled
 * every view field first. Every tap goes through the single onClick dispatcher, which opens other
 * screens, some of them for a result. onActivityResult reloads the stored account and reruns
 * setInfo, and the audit state decides which rows stay clickable. Calls to the support line go
 * through initCallPhonePermission and, on Android 6.0 and later, onRequestPermissionsResult.
 */
package com.melnotix.mainmodule.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.fragment.BaseFragment;
import com.melnotix.mainmodule.response.UserInfoParserBean;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.dialog.ZHYAlertDialog;

/**
 * 我的界面
 */
public class MineActivity extends BaseFragment implements OnClickListener {

    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult; any value works as
     * long as both sides use the same constant.
     */
    private static final int REQUEST_CALL_PHONE_CODE = 1021;
    private ImageView iv_people_img;
    private RelativeLayout approve_setting;
    private TextView tv_Name;
    private TextView tv_number;
    private RelativeLayout approve_ID;//身份认证
    private RelativeLayout approve_car;//车辆认证
    private RelativeLayout approve_info;//基本资料
    private RelativeLayout approve_bank;//银行卡
    private RelativeLayout approve_share;//分享好友
    private RelativeLayout approve_Disclaimer;//免责声明
    private RelativeLayout photo_layout;//头像
    /**
     * Label whose text setInfo replaces with one of four strings chosen by the audit state.
     */
    private TextView approve;//身份认证    去认证    认证中   已认证   认证失败
    private LinearLayout mine_order;//我的订单
    private LinearLayout mine_line;//我的专线
    private LinearLayout mine_bill;//我的对账
    private LinearLayout mine_car;//我的卡车
    private LinearLayout linear_approve;//身份认证布局
    private ImageView simpleDraweeView;
    private TextView setting_btn_shangxiaban;//上下班按钮

    /**
     * Title-bar views assigned in bindView and used only by showLeftBtn, showRightBtn,
     * showRightBtnTwo and setTitle.
     */
    private FrameLayout LeftLayout;
    private TextView title_text;
    private ImageView iv_back, iv_right, iv_rightTwo;

    /**
     * Factory with no arguments; nothing is put in a bundle, so all data comes from the stored
     * account at afterView time.
     */
    public static MineActivity newInstance() {
        return new MineActivity();
    }

    @Override
    public int viewById() {
        return R.layout.main_activity_mine;
    }

    @Override
    public void bindView(View view) {
        // Each field used later by initListener, setInfo or the title helpers must be assigned
        // here, otherwise those calls hit null.
        approve_setting = $(view, R.id.approve_setting);
        approve_ID = $(view, R.id.approve_ID);
        approve_car = $(view, R.id.approve_car);
        approve_info = $(view, R.id.approve_info);
        approve_bank = $(view, R.id.approve_bank);
        approve_share = $(view, R.id.approve_share);
        photo_layout = $(view, R.id.photo_layout);
        mine_order = $(view, R.id.mine_order);
        mine_line = $(view, R.id.mine_line);
        mine_bill = $(view, R.id.mine_bill);
        mine_car = $(view, R.id.mine_car);
        linear_approve = $(view, R.id.linear_approve);
        approve_Disclaimer = $(view, R.id.approve_Disclaimer);
        simpleDraweeView = $(view, R.id.iv_icon2);
        tv_Name = $(view, R.id.tv_name);
        tv_number = $(view, R.id.tv_number);

        approve = $(view, R.id.approve);
        iv_people_img = $(view, R.id.iv_people_img);
        LeftLayout = $(view, R.id.common_title_btn_back);
        iv_back = $(view, R.id.iv_title_btn_back);
        iv_right = $(view, R.id.common_title_btn_right_iv);
        iv_rightTwo = $(view, R.id.common_title_btn_right_iv_two);
        title_text = $(view, R.id.common_title_text);

    }

    @Override
    public void afterView() {
        // initListener must run before setInfo, because setInfo then clears or restores the
        // listeners on approve_ID and linear_approve according to the audit state; in the reverse
        // order, initListener would make rows clickable again while they are pending or approved.
        setTitle("我的");
        initListener();
        UserInfoParserBean bean = Utility.getAccountInfo(getActivity());
        // Without a stored account, the login page is opened and the text fields keep their layout
        // defaults.
        if (bean == null) {
            Utility.showLoginPage(getActivity());
        } else {
            setInfo(bean);
        }
    }

    @Override
    public void onClick(View v) {
        // Request codes 1 to 4 start here and code 5 starts in initCertificationDialog;
        // onActivityResult handles all five the same way. For example, approve_ID (code 2) and
        // linear_approve (code 4) open the same screen, and both results refresh the page.
        if (v.getId() == R.id.approve_setting) {//设置
            startActivity(new Intent(getActivity(), SetingActivity.class));
        } else if (v.getId() == R.id.approve_ID) {//身份证
            startActivityForResult(new Intent(getActivity(), CertificationActivity.class), 2);
        } else if (v.getId() == R.id.approve_car) {//车辆信息
            startActivity(new Intent(getActivity(), CarCertificationActivity.class));
        } else if (v.getId() == R.id.approve_info) {//基本资料
            startActivityForResult(new Intent(getActivity(), PersonInfoActivity.class), 3);
        } else if (v.getId() == R.id.approve_bank) {//我的银行卡
            // Bank card and line entries are not opened directly; initCertificationDialog first
            // checks the audit state, with "1" picking the bank-card screen and "0" the line
            // screen.
            initCertificationDialog("1");
        } else if (v.getId() == R.id.approve_share) {//分享
            startActivity(new Intent(getActivity(), FriendShareActivity.class));
        } else if (v.getId() == R.id.approve_Disclaimer) {//免责声明
            Intent intent = new Intent();
            // The disclaimer screen is started with an int extra under the key TAG_JUMP set to 1.
            intent.putExtra("TAG_JUMP", 1);
            startActivity(intent.setClass(getActivity(),DisclaimerActivity.class));
        } else if (v.getId() == R.id.mine_order) {//我的订单
            startActivity(new Intent(getActivity(), MyOrderActivity.class));
        } else if (v.getId() == R.id.linear_approve) {//身份认证
            startActivityForResult(new Intent(getActivity(), CertificationActivity.class), 4);
        } else if (v.getId() == R.id.photo_layout) {//编辑资料
            startActivityForResult(new Intent(getActivity(), PersonInfoActivity.class), 1);
        } else if (v.getId() == R.id.mine_car) {//我的卡车
            startActivity(new Intent(getActivity(), MyCarListActivity.class));
        } else if (v.getId() == R.id.mine_line) {//我的专线
            initCertificationDialog("0");
        } else if (v.getId() == R.id.mine_bill) {//我的对账
            // This row only shows a toast and starts no screen.
            toast("功能正在赶来的路上，敬请期待");
        }
    }

    /**
     * Registers this fragment as the listener for thirteen rows, so every tap lands in onClick.
     * The left title button opens the call dialog, and the second right icon opens the message
     * center.
     */
    public void initListener() {
        approve_setting.setOnClickListener(this);
        approve_ID.setOnClickListener(this);
        approve_car.setOnClickListener(this);
        approve_info.setOnClickListener(this);
        approve_bank.setOnClickListener(this);
        approve_share.setOnClickListener(this);
        approve_Disclaimer.setOnClickListener(this);
        linear_approve.setOnClickListener(this);
        mine_order.setOnClickListener(this);
        mine_car.setOnClickListener(this);
        mine_line.setOnClickListener(this);
        mine_bill.setOnClickListener(this);
        photo_layout.setOnClickListener(this);

        showLeftBtn(R.mipmap.customer, new MyPhoneListener());
        showRightBtnTwo(R.mipmap.message, new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MessageCenterActivity.class));
            }
        });
    }

    private void setShangxiaban() {
        boolean isShangban = Utility.getBooleanFromLightDB(getActivity(), "SP_SHANG_XIA_BAN_BOOLEAN", true);
        if (!isShangban) {
            setting_btn_shangxiaban.setText("下班");
            setting_btn_shangxiaban.setSelected(false);
        } else {
            setting_btn_shangxiaban.setText("上班");
            setting_btn_shangxiaban.setSelected(true);
        }
    }


    /**
     * 左侧拨打电话的listener
     */
    public class MyPhoneListener implements OnClickListener {
        @Override
        public void onClick(View phoneView) {
            // Confirmation dialog: the positive button dismisses it and then goes through the
            // permission check before calling, while the negative button only dismisses it.
            ZHYAlertDialog.show(getActivity(), "", "400-000-0000", "拨打", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    initCallPhonePermission();
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * The listener goes on the surrounding FrameLayout and the icon on the inner ImageView, so the
     * whole container is tappable; the two right-hand helpers put both on the ImageView itself.
     */
    public void showLeftBtn(int res_id, OnClickListener listener) {
        iv_back.setImageResource(res_id);
        LeftLayout.setOnClickListener(listener);
        LeftLayout.setVisibility(View.VISIBLE);
    }

    public void showRightBtn(int res_id, OnClickListener listener) {
        iv_right.setImageResource(res_id);
        iv_right.setOnClickListener(listener);
        iv_right.setVisibility(View.VISIBLE);
    }

    public void showRightBtnTwo(int res_id, OnClickListener listener) {
        iv_rightTwo.setImageResource(res_id);
        iv_rightTwo.setOnClickListener(listener);
        iv_rightTwo.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        title_text.setText(title);
    }

    /**
     * 设置用户的基本信息
     */
    public void setInfo(UserInfoParserBean bean) {
        // With state 0 and no real name, a prefix is joined to the last four characters of the
        // account name; for example, an 11-character name "13812345678" gives substring(7), which
        // is "5678". A name shorter than four characters, such as "abc", is used whole. In every
        // other case the real name is shown as is.
        if (bean.getState() == 0 && TextUtils.isEmpty(bean.getRealName())) {
            if (bean.getAccountName().length() >= 4) {
                tv_Name.setText("游客" + bean.getAccountName().substring(bean.getAccountName().length() - 4));
            } else {
                tv_Name.setText("游客" + bean.getAccountName());
            }
        } else {
            tv_Name.setText(bean.getRealName());
        }
        // If there is no phone number, the account name is shown in its place.
        if (TextUtils.isEmpty(bean.getPhone())) {
            tv_number.setText(bean.getAccountName());
        } else {
            tv_number.setText(bean.getPhone());
        }
        // The avatar is loaded into the image view from a fixed base path joined with the value of
        // bean.getAvatar().
        finalBitmap.display(simpleDraweeView, "http://files.example/file/" + bean.getAvatar());
        // States 0 (pending) and 1 (approved) remove the listeners from both identity rows, while
        // states 2 (failed) and 3 (not started) put this fragment back as the listener. Any other
        // value matches no case, so the icon, label and listeners keep their previous values.
        // Because onActivityResult reruns this method, a change in state after certification takes
        // effect on return.
        switch (bean.getAuditState()){
            case 0://认证中，不能点击
                iv_people_img.setImageResource(R.mipmap.id_approveing);
                approve_ID.setOnClickListener(null);
                linear_approve.setOnClickListener(null);

                approve.setText("认证中");
                break;
            case 1://已认证，不能点击
                iv_people_img.setImageResource(R.mipmap.id_approve);
                approve_ID.setOnClickListener(null);
                approve.setText("已认证");
                linear_approve.setOnClickListener(null);
                break;
            case 2://认证失败，能点击
                iv_people_img.setImageResource(R.mipmap.id_approvefail);
                approve_ID.setOnClickListener(this);
                approve.setText("认证失败");
                linear_approve.setOnClickListener(this);
                break;
            case 3://去认证，能点击
                iv_people_img.setImageResource(R.mipmap.id_noapprove);
                approve_ID.setOnClickListener(this);
                approve.setText("去认证");
                linear_approve.setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the call-permission code is handled, and only the first result is checked because a
        // single permission was requested. An empty result array, as from a cancelled request,
        // counts as denied and shows a toast.
        switch (requestCode) {
            case REQUEST_CALL_PHONE_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utility.callPhone(getActivity(), "");
                } else {
                    toast("请同意打电话权限");
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are acted on; cancelled results and unknown request codes leave
        // the page unchanged. Codes 1 to 5 re-read the stored account, which may have been changed
        // by the screen that just closed.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1://编辑资料修改信息          返回
                case 2://身份信息
                case 3://基本资料
                case 4://认证                     返回
                case 5:
                    UserInfoParserBean bean = Utility.getAccountInfo(getActivity());
                    if (bean == null) {
                        Utility.showLoginPage(getActivity());
                    } else {
                        setInfo(bean);
                    }
                    break;
            }
        }
    }

    /**
     * 专线，银行卡
     */
    public void initCertificationDialog(String type) {
        // The account is re-read on each tap rather than cached, so the audit state checked here
        // is the latest stored one.
        UserInfoParserBean bean = Utility.getAccountInfo(getActivity());
        if (bean == null) {
            Utility.showLoginPage(getActivity());
            return;
        }
        // State 1 opens the target screen: the line screen for type "0", the bank-card screen for
        // any other type. States 2 and 3 offer certification with request code 5, so approval
        // refreshes the page through onActivityResult. State 0 offers to contact support, and
        // other values do nothing.
        switch (bean.getAuditState()) {
            case 1://已认证
                if (type.equals("0")) {//专线
                    startActivity(new Intent(getActivity(), FocusLineActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), MyBankCardActivity.class));
                }
                break;
            case 2://认证失败
            case 3://去认证
                ZHYAlertDialog.show(getActivity(), "", "您还未通过身份认证，请您先进行身份认证哦",
                        "立即认证", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(new Intent(getActivity(), CertificationActivity.class), 5);
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            case 0://资料审核中                              点击需提示    资料审核中
                ZHYAlertDialog.show(getActivity(), "",
                        "资料审核中，请耐心等待",
                        "联系我们", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                initCallPhonePermission();
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
        }
    }

    /**
     * Below Android 6.0, runtime permissions do not exist, so the call goes straight through. On
     * 6.0 and later, if the permission is missing, the fragment's requestPermissions sends the
     * answer to onRequestPermissionsResult, which then places the call.
     */
    public void initCallPhonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE_CODE);
            } else {
                Utility.callPhone(getActivity(), "");
            }
        } else {
            Utility.callPhone(getActivity(), "");
        }
    }

}
