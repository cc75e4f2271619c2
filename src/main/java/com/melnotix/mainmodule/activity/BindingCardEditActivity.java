/*
 * Lets the user enter a bank card's holder name, card number, bank name, ID number, phone and card
 * type, checks them, and posts them as a pay account. initData builds an in-memory bank list from
 * an embedded JSON array. It also adds a watcher that fills the bank name from the card number's
 * first six digits. The card-type menu and the submit button both write into the shared
 * PayAccountParserBean, which commitData turns into an ordered JSON POST; a 200 response sets
 * RESULT_OK and closes the screen.
 */
package com.melnotix.mainmodule.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.adapter.MenuItemAdapter;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.BankCodeBean;
import com.melnotix.mainmodule.response.BaseParserBean;
import com.melnotix.mainmodule.response.PayAccountParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.BankInfoUtil;
import com.melnotix.mainmodule.utils.IdcardUtil;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.utils.ViewUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 银行卡绑定
 */

public class BindingCardEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText card_realname, card_bank_no, card_bank_name, card_certificateNum, card_phone;
    private TextView cardTypeTv, certificateTypeTv;
    /**
     * Bank code/name pairs filled in initData. The number watcher and the submit check both scan
     * it in list order, and the first entry whose name is contained in the looked-up text wins.
     */
    private List<BankCodeBean> banks;
    private LinearLayout cardTypeLay, certificateTypeLay;
    /**
     * Collects the request fields: idType is set in initData, cardType by the dropdown and the
     * rest on submit. back() sets it to null.
     */
    private PayAccountParserBean bean;
    private Button btn_binding;
    /**
     * Sent as payAccountId; initData replaces this empty default with the intent extra.
     */
    private String payAccountId = "";

    @Override
    public int viewById() {
        return R.layout.activity_binding_card_edit;
    }

    @Override
    protected void initView() {
        // The result is set to OK as soon as the views are built, so leaving without submitting
        // also reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        card_realname = (EditText) $(R.id.card_realname);
        card_bank_no = (EditText) $(R.id.card_bank_no);
        card_bank_name = (EditText) $(R.id.card_bank_name);
        card_certificateNum = (EditText) $(R.id.card_certificateNum);
        card_phone = (EditText) $(R.id.card_phone);
        cardTypeTv = (TextView) $(R.id.binding_card_tv_cardType);
        certificateTypeTv = (TextView) $(R.id.binding_card_tv_certificateType);
        cardTypeLay = (LinearLayout) $(R.id.binding_card_lay_cardType);
        certificateTypeLay = (LinearLayout) $(R.id.binding_card_lay_certificateType);
        // Both this row and the submit button share onClick, which tells them apart by view id.
        cardTypeLay.setOnClickListener(this);
        btn_binding = (Button) $(R.id.btn_binding);
        btn_binding.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("银行卡绑定");

        banks = new ArrayList<>();


        // Embedded bank code and display-name pairs. Matching is by name containment, so this
        // order decides which code is chosen when more than one name matches.
        String banksJosnArray = "[{\"bankCode\":\"ICBC\",\"bankName\":\"工商银行\"},{\"bankCode\":\"CCB\",\"bankName\":\"建设银行\"},{\"bankCode\":\"BOC\",\"bankName\":\"中国银行\"},{\"bankCode\":\"ABC\",\"bankName\":\"农业银行\"},{\"bankCode\":\"BCM\",\"bankName\":\"交通银行\"},{\"bankCode\":\"PSBC\",\"bankName\":\"邮储银行\"},{\"bankCode\":\"CMB\",\"bankName\":\"招商银行\"},{\"bankCode\":\"CITIC\",\"bankName\":\"中信银行\"},{\"bankCode\":\"SPDB\",\"bankName\":\"浦东发展银行\"},{\"bankCode\":\"CIB\",\"bankName\":\"兴业银行\"},{\"bankCode\":\"CMBC\",\"bankName\":\"民生银行\"},{\"bankCode\":\"CEB\",\"bankName\":\"光大银行\"},{\"bankCode\":\"PAB\",\"bankName\":\"平安银行\"},{\"bankCode\":\"HXB\",\"bankName\":\"华夏银行\"},{\"bankCode\":\"BOB\",\"bankName\":\"北京银行\"},{\"bankCode\":\"CGB\",\"bankName\":\"广发银行\"},{\"bankCode\":\"BOS\",\"bankName\":\"上海银行\"},{\"bankCode\":\"JSB\",\"bankName\":\"江苏银行\"},{\"bankCode\":\"BJRCB\",\"bankName\":\"北京农商银行\"},{\"bankCode\":\"CQRCB\",\"bankName\":\"重庆农商行\"},{\"bankCode\":\"SRCB\",\"bankName\":\"上海农商行\"},{\"bankCode\":\"NJCB\",\"bankName\":\"南京银行\"},{\"bankCode\":\"GRCB\",\"bankName\":\"广州农商银行\"},{\"bankCode\":\"NBCB\",\"bankName\":\"宁波银行\"},{\"bankCode\":\"HSB\",\"bankName\":\"徽商银行\"},{\"bankCode\":\"HZB\",\"bankName\":\"杭州银行\"},{\"bankCode\":\"GZCB\",\"bankName\":\"广州银行\"},{\"bankCode\":\"BODL\",\"bankName\":\"大连银行\"},{\"bankCode\":\"BOCD\",\"bankName\":\"成都银行\"},{\"bankCode\":\"HKB\",\"bankName\":\"汉口银行\"},{\"bankCode\":\"WZCB\",\"bankName\":\"温州银行\"},{\"bankCode\":\"CQCB\",\"bankName\":\"重庆银行\"},{\"bankCode\":\"WFCCB\",\"bankName\":\"潍坊银行\"},{\"bankCode\":\"CHAB\",\"bankName\":\"山东联盟-长安银行\"},{\"bankCode\":\"LWB\",\"bankName\":\"莱商银行\"},{\"bankCode\":\"DZB\",\"bankName\":\"德州银行\"},{\"bankCode\":\"QSB\",\"bankName\":\"齐商银行\"},{\"bankCode\":\"RZB\",\"bankName\":\"日照银行\"},{\"bankCode\":\"LSB\",\"bankName\":\"临商银行\"},{\"bankCode\":\"DYLSCZ\",\"bankName\":\"东营莱商村镇银行\"},{\"bankCode\":\"CJCCB\",\"bankName\":\"长江银行\"},{\"bankCode\":\"BOLY\",\"bankName\":\"洛阳银行\"},{\"bankCode\":\"GDNYB\",\"bankName\":\"广东南粤银行\"},{\"bankCode\":\"BONC\",\"bankName\":\"南昌银行\"},{\"bankCode\":\"BOXM\",\"bankName\":\"厦门银行\"},{\"bankCode\":\"JZCB\",\"bankName\":\"晋中银行\"},{\"bankCode\":\"JJCCB\",\"bankName\":\"九江银行\"},{\"bankCode\":\"ORDOS\",\"bankName\":\"鄂尔多斯银行\"},{\"bankCode\":\"TAB\",\"bankName\":\"泰安市商业银行\"},{\"bankCode\":\"BOLJ\",\"bankName\":\"龙江银行\"},{\"bankCode\":\"HUBNX\",\"bankName\":\"湖北省农村信用社\"},{\"bankCode\":\"BHRCB\",\"bankName\":\"天津滨海农村商业银行\"},{\"bankCode\":\"HBNX\",\"bankName\":\"河北省农村信用社\"},{\"bankCode\":\"GSNX\",\"bankName\":\"甘肃省农村信用社\"},{\"bankCode\":\"BSB\",\"bankName\":\"包商银行\"},{\"bankCode\":\"SHXNX\",\"bankName\":\"陕西省农村信用社\"}]";
        try {
            // If parsing throws JSONException, the stack trace is printed and banks keeps whatever
            // entries were added before the failure.
            JSONArray bankArray = new JSONArray(banksJosnArray);
            for (int i = 0; i < bankArray.length(); i++) {
                String jsonobjet = bankArray.getJSONObject(i).toString();
                // Each element is re-serialised and mapped by Gson onto BankCodeBean's bankCode
                // and bankName.
                BankCodeBean bank = new Gson().fromJson(jsonobjet, BankCodeBean.class);
                banks.add(bank);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only creates the bean when none exists, so a bean that is already set is kept.
        if (bean == null) bean = new PayAccountParserBean();


        // A missing extra leaves payAccountId null, and commitData() then sends an empty payAccountId.
        payAccountId = getIntent().getStringExtra("id");
        showBackBtn();


        card_bank_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The lookup runs only at exactly 6 or 19 characters. Typing the 6th digit
                // triggers it, digits 7 to 18 do not, and the 19th triggers it again, both times
                // using the first six digits.
                if ((s.toString().length() == 6) || (s.toString().length() == 19)) {
                    String bankname = BankInfoUtil.getNameOfBank(s.toString().substring(0, 6));

                    for (int i = 0; i < banks.size(); i++) {
                        // The bank name field is filled only when some list name appears inside
                        // the looked-up name; otherwise the user's text is left as it is.
                        if (bankname.contains(banks.get(i).getBankName())) {
                            card_bank_name.setText(banks.get(i).getBankName());
                            break;
                        }
                    }
                }
            }
        });

        // The certificate type is fixed to ID card, so the submit path always runs the ID-number
        // check.
        certificateTypeTv.setText("身份证");
        bean.setIdType("ID");
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.binding_card_lay_cardType) {
            ViewUtil.hideSoftInput(BindingCardEditActivity.this, v.getWindowToken());
            // The popupWindow field is assigned here so the item listener below can dismiss the
            // same window.
            popupWindow = ViewUtil.showMenuDown(BindingCardEditActivity.this, cardTypeTv, 0, 0,
                    new MenuItemAdapter(BindingCardEditActivity.this, Utility.cardTypeArray),
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            cardTypeTv.setText(Utility.cardTypeArray[position]);
                            // The position indexes both cardTypeArray and cardTypeCodeArray, so
                            // the two arrays must stay the same length and in the same order.
                            bean.setCardType(Utility.cardTypeCodeArray[position]);
                            popupWindow.dismiss();
                        }
                    });

        } else if (viewId == R.id.btn_binding) {

            String realname = card_realname.getText().toString().trim();
            String bank_no = card_bank_no.getText().toString().trim();
            String bank_name = card_bank_name.getText().toString().trim();
            String certificateNum = card_certificateNum.getText().toString().trim();
            String phone = card_phone.getText().toString().trim();


            // cardType is empty until the user picks from the dropdown, so skipping the menu also
            // gives the incomplete-form message.
            if (Utility.isNull(realname) || Utility.isNull(bank_no) || Utility.isNull(bank_name)
                    || Utility.isNull(certificateNum) || Utility.isNull(phone)
                    || Utility.isNull(bean.getCardType()) || Utility.isNull(bean.getIdType())) {
                toast("请将页面信息填写完整");
            } else {
                // Checking for at least 16 characters first ensures the substring(0, 6) below
                // cannot go out of range.
                if (bank_no.length() < 16) {
                    toast("银行卡号格式不正确");
                    return;
                }

                // Only the length is checked: any 11-character string passes.
                if (!(phone.length() == 11)) {
                    toast("手机号码不正确");
                    return;
                }

                // The bank code is taken first from the card-number prefix lookup.
                String bankname = BankInfoUtil.getNameOfBank(bank_no.substring(0, 6));

                boolean match = false;
                for (int i = 0; i < banks.size(); i++) {
                    if (bankname.contains(banks.get(i).getBankName())) {
                        bean.setBankCode(banks.get(i).getBankCode());
                        match = true;
                        break;
                    }
                }
                // The typed bank name is checked second, so its match overrides the prefix result.
                // For example, if the prefix gives bank A but the typed name contains bank B, the
                // code sent is B's.
                for (int i = 0; i < banks.size(); i++) {
                    if (bank_name.contains(banks.get(i).getBankName())) {
                        bean.setBankCode(banks.get(i).getBankCode());
                        match = true;
                        break;
                    }
                }

                // The ID number is validated before the match check, so an invalid ID is reported
                // even when the bank also did not match.
                if (bean.getIdType().equals("ID")) {
                    boolean iscard = IdcardUtil.IdcardCheck(this, certificateNum, false);
                    if (!iscard) {
                        toast("身份证号码不规范");
                        return;
                    }
                }

                // match is false only when neither the prefix lookup nor the typed name found a
                // list entry.
                if (!match) {
                    toast("请输入正确的开户银行");
                    return;
                }

                bean.setAccountName(realname);
                // Every account submitted from this screen is sent with accountType "P".
                bean.setAccountType("P");
                bean.setBankFullname(bank_name);

                bean.setAccountNo(bank_no);
                bean.setTelephone(phone);
                bean.setIdNo(certificateNum);
                commitData();
            }
        }

    }

    private void commitData() {
        try {
            RequestBean requestBean = new RequestBean();

            // LinkedHashMap keeps the parameters in the order they are put.
            LinkedHashMap<String, Object> params = new LinkedHashMap<>();

            // Both null and empty ids are sent as an empty string, so the key is always present.
            if (TextUtils.isEmpty(payAccountId)) {
                params.put("payAccountId", "");
            } else {
                params.put("payAccountId", payAccountId);
            }

            params.put("accountNo", bean.getAccountNo());
            params.put("accountName", bean.getAccountName());
            params.put("bankFullname", bean.getBankFullname());
            params.put("telephone", bean.getTelephone());
            params.put("idType", bean.getIdType());
            params.put("idNo", bean.getIdNo());
            params.put("accountType", bean.getAccountType());
            params.put("cardType", bean.getCardType());
            params.put("bankCode", bean.getBankCode());

            requestBean.setRequestDataMap(params);
            requestBean.setContext(this);
            requestBean.setRequestUrl("profile/payAccount/2.0");
            // The body is sent unencrypted as a JSON POST, and the session cookie is attached.
            requestBean.setNeedEncrypting(false);
            requestBean.setNeedSetCookie(true);
            requestBean.setParseClass(BaseParserBean.class);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);

            serverDataManager.getDataFromServer(requestBean, new DataCallback<BaseParserBean>() {

                @Override
                public void processData(int code, BaseParserBean result,
                                        String errorMsg) {
                    // Only code 200 counts as success: it sets RESULT_OK again and closes the
                    // screen through back().
                    if (code == 200) {
                        toast("添加银行卡成功");
                        setResult(RESULT_OK);
                        back();
                    } else {
                        // judgeStatusCode returning true means it already handled the code; only a
                        // false return shows the generic failure toast.
                        if (!Utility.judgeStatusCode(BindingCardEditActivity.this, code, errorMsg))
                            BindingCardEditActivity.this.toast("提交失败");
                    }
                }
            }, false);

        } catch (Exception e) {
            // Any exception while building or sending the request is only printed, with no message
            // to the user.
            e.printStackTrace();
        }
    }

    @Override
    protected void back() {
        // The bean is cleared before leaving, so a later initData call would create a new one.
        bean = null;
        super.back();
    }

}
