/*
 * Shows the user's bound bank card in a list, loaded from the "profile/payAccount/2.0" endpoint,
 * and lets the user open it or add a new one. initData builds a bank lookup table from an inline
 * JSON array, attaches the adapter and click handlers, then calls getData. getData replaces
 * bankcards with the single parsed account and refreshes the adapter. For each row, the adapter
 * reads both bankcards and banks to choose the name, card type, icon, background and masked
 * number. When either child screen returns RESULT_OK under request code 1023 or 1024, getData runs
 * again.
 */
package com.melnotix.mainmodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.BankCodeBean;
import com.melnotix.mainmodule.response.PayAccountParserBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.BankInfoUtil;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.wigdet.RoundImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyBankCardActivity extends BaseActivity {

    private ListView list_card;
    /**
     * Bank code and name pairs, in the order of the inline JSON. A row's icon and background are
     * chosen by an entry's index in this list, so reordering the JSON changes which icon and
     * colour a bank gets.
     */
    private List<BankCodeBean> banks;
    /**
     * Accounts shown by the list. getData assigns a new list holding at most one entry, and the
     * add button checks this list's size.
     */
    private List<PayAccountParserBean> bankcards;
    /**
     * Created when the field is initialised, so it exists before setAdapter runs. It reads
     * bankcards through the outer instance, so bankcards must be non-null before the list asks for
     * a count; initData assigns an empty list first.
     */
    private MyBankAdapter bankAdapter = new MyBankAdapter();

    @Override
    public int viewById() {
        return R.layout.activity_bank_card;
    }

    @Override
    protected void initView() {
        list_card = (ListView) $(R.id.list_card);
    }

    @Override
    protected void initData() {
        setTitle("我的银行卡");
        banks = new ArrayList<>();
        bankcards = new ArrayList<>();
        // Adding is only allowed while no account is loaded; with one entry loaded, the button
        // shows a toast instead. onActivityResult matches request code 1024 to trigger a reload.
        showRightBtn(R.mipmap.icon_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bankcards != null && bankcards.size() != 0) {
                    toast("你已绑定了一张银行卡，暂时无法添加");
                } else {
                    startActivityForResult(new Intent(MyBankCardActivity.this, BindingCardEditActivity.class), 1024);
                }
            }
        });
        showBackBtn();
        try {
            // Each JSON object is turned back into a string and parsed by Gson into a
            // BankCodeBean. If parsing throws, the exception is printed and banks keeps whatever
            // entries were added before it. Rows then get no bank-specific icon or background from
            // the lookup loop.
            JSONArray jsonArray = new JSONArray("[{\"bankCode\":\"ICBC\",\"bankName\":\"工商银行\"},{\"bankCode\":\"CCB\",\"bankName\":\"建设银行\"},{\"bankCode\":\"BOC\",\"bankName\":\"中国银行\"},{\"bankCode\":\"ABC\",\"bankName\":\"农业银行\"},{\"bankCode\":\"BCM\",\"bankName\":\"交通银行\"},{\"bankCode\":\"PSBC\",\"bankName\":\"邮储银行\"},{\"bankCode\":\"CMB\",\"bankName\":\"招商银行\"},{\"bankCode\":\"CITIC\",\"bankName\":\"中信银行\"},{\"bankCode\":\"SPDB\",\"bankName\":\"浦东发展银行\"},{\"bankCode\":\"CIB\",\"bankName\":\"兴业银行\"},{\"bankCode\":\"CMBC\",\"bankName\":\"民生银行\"},{\"bankCode\":\"CEB\",\"bankName\":\"光大银行\"},{\"bankCode\":\"PAB\",\"bankName\":\"平安银行\"},{\"bankCode\":\"HXB\",\"bankName\":\"华夏银行\"},{\"bankCode\":\"BOB\",\"bankName\":\"北京银行\"},{\"bankCode\":\"CGB\",\"bankName\":\"广发银行\"},{\"bankCode\":\"BOS\",\"bankName\":\"上海银行\"},{\"bankCode\":\"JSB\",\"bankName\":\"江苏银行\"},{\"bankCode\":\"BJRCB\",\"bankName\":\"北京农商银行\"},{\"bankCode\":\"CQRCB\",\"bankName\":\"重庆农商行\"},{\"bankCode\":\"SRCB\",\"bankName\":\"上海农商行\"},{\"bankCode\":\"NJCB\",\"bankName\":\"南京银行\"},{\"bankCode\":\"GRCB\",\"bankName\":\"广州农商银行\"},{\"bankCode\":\"NBCB\",\"bankName\":\"宁波银行\"},{\"bankCode\":\"HSB\",\"bankName\":\"徽商银行\"},{\"bankCode\":\"HZB\",\"bankName\":\"杭州银行\"},{\"bankCode\":\"GZCB\",\"bankName\":\"广州银行\"},{\"bankCode\":\"BODL\",\"bankName\":\"大连银行\"},{\"bankCode\":\"BOCD\",\"bankName\":\"成都银行\"},{\"bankCode\":\"HKB\",\"bankName\":\"汉口银行\"},{\"bankCode\":\"WZCB\",\"bankName\":\"温州银行\"},{\"bankCode\":\"CQCB\",\"bankName\":\"重庆银行\"},{\"bankCode\":\"WFCCB\",\"bankName\":\"潍坊银行\"},{\"bankCode\":\"CHAB\",\"bankName\":\"山东联盟-长安银行\"},{\"bankCode\":\"LWB\",\"bankName\":\"莱商银行\"},{\"bankCode\":\"DZB\",\"bankName\":\"德州银行\"},{\"bankCode\":\"QSB\",\"bankName\":\"齐商银行\"},{\"bankCode\":\"RZB\",\"bankName\":\"日照银行\"},{\"bankCode\":\"LSB\",\"bankName\":\"临商银行\"},{\"bankCode\":\"DYLSCZ\",\"bankName\":\"东营莱商村镇银行\"},{\"bankCode\":\"CJCCB\",\"bankName\":\"长江银行\"},{\"bankCode\":\"BOLY\",\"bankName\":\"洛阳银行\"},{\"bankCode\":\"GDNYB\",\"bankName\":\"广东南粤银行\"},{\"bankCode\":\"BONC\",\"bankName\":\"南昌银行\"},{\"bankCode\":\"BOXM\",\"bankName\":\"厦门银行\"},{\"bankCode\":\"JZCB\",\"bankName\":\"晋中银行\"},{\"bankCode\":\"JJCCB\",\"bankName\":\"九江银行\"},{\"bankCode\":\"ORDOS\",\"bankName\":\"鄂尔多斯银行\"},{\"bankCode\":\"TAB\",\"bankName\":\"泰安市商业银行\"},{\"bankCode\":\"BOLJ\",\"bankName\":\"龙江银行\"},{\"bankCode\":\"HUBNX\",\"bankName\":\"湖北省农村信用社\"},{\"bankCode\":\"BHRCB\",\"bankName\":\"天津滨海农村商业银行\"},{\"bankCode\":\"HBNX\",\"bankName\":\"河北省农村信用社\"},{\"bankCode\":\"GSNX\",\"bankName\":\"甘肃省农村信用社\"},{\"bankCode\":\"BSB\",\"bankName\":\"包商银行\"},{\"bankCode\":\"SHXNX\",\"bankName\":\"陕西省农村信用社\"}]");
            for (int index = 0; index < jsonArray.length(); index++) {
                banks.add(new Gson().fromJson(jsonArray.getJSONObject(index).toString(), BankCodeBean.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        list_card.setAdapter(bankAdapter);
        list_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped account as a Serializable extra, so the cast requires
                // PayAccountParserBean to be Serializable at runtime. onActivityResult matches
                // request code 1023 to reload on success.
                startActivityForResult(new Intent(MyBankCardActivity.this, BindingCardActivity.class).putExtra("data", (Serializable) bankcards.get(position)), 1023);
            }
        });
        // Runs after the adapter is attached, so the list stays empty until the response arrives
        // and notifyDataSetChanged is called.
        getData();
    }

    /**
     * Sends a GET with an empty parameter map, no encryption and the cookie flag set. It asks for
     * the body to be parsed as a PayAccountParserBean.
     */
    private void getData() {
        try {
            RequestBean requestBean = new RequestBean();
            Map<String, String> map = new LinkedHashMap<>();
            requestBean.setRequestDataMap(map);
            requestBean.setContext(this);
            requestBean.setRequestUrl("profile/payAccount/2.0");
            requestBean.setNeedEncrypting(false);
            requestBean.setNeedSetCookie(true);
            requestBean.setParseClass(PayAccountParserBean.class);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_GET_MARK);
            serverDataManager.getDataFromServerHttpGet(requestBean, new DataCallback<PayAccountParserBean>() {
                @Override
                public void processData(int statusCode, PayAccountParserBean parserBean, String response) {
                    // A 200 with a non-empty body becomes the only list entry. A fresh list is
                    // assigned rather than appended to, so repeated reloads never add duplicates.
                    // A 200 with an empty body leaves the list as it was.
                    if (statusCode == 200) {
                        if (Utility.isNotNull(response)) {
                            bankcards = new ArrayList<>();
                            bankcards.add(parserBean);
                            bankAdapter.notifyDataSetChanged();
                        }
                    } else if (!Utility.judgeStatusCode(MyBankCardActivity.this, statusCode, response)) {
                        toast("请求数据失败");
                    }
                }
            }, false);
        } catch (Exception e) {
            // Any exception while building or sending the request is printed, and the list keeps
            // its previous contents.
            e.printStackTrace();
        }
    }

    /**
     * Adapter over bankcards. The viewHolder field holds the holder of the row currently being
     * bound, and is reused through each row view's tag.
     */
    class MyBankAdapter extends BaseAdapter {
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return bankcards.size();
        }

        @Override
        public PayAccountParserBean getItem(int position) {
            return bankcards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view. Its child views are
            // cached in the tag so recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MyBankCardActivity.this).inflate(R.layout.item_bank_list, null);
                convertView.setTag(viewHolder);
                viewHolder.linear_bankcard = convertView.findViewById(R.id.linear_bankcard);
                viewHolder.iv_icon2 = convertView.findViewById(R.id.iv_icon2);
                viewHolder.binding_card_tv_banknum = convertView.findViewById(R.id.binding_card_tv_banknum);
                viewHolder.binding_card_tv_bankname = convertView.findViewById(R.id.binding_card_tv_bankname);
                viewHolder.binding_card_tv_cardType = convertView.findViewById(R.id.binding_card_tv_cardType);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //信息条的颜色变化
            if (position % 2 == 0) {
                viewHolder.linear_bankcard.setBackgroundResource(R.drawable.shape_bank_backg);
            } else {
                viewHolder.linear_bankcard.setBackgroundResource(R.drawable.shape_bank_backg_blue);
                viewHolder.linear_bankcard.setBackgroundResource(R.drawable.shape_bank_backg_green);
            }
            PayAccountParserBean bean = getItem(position);
            String fullname = bean.getBankFullname();
            viewHolder.binding_card_tv_bankname.setText(fullname);
            // cardTypeCodeArray and cardTypeArray are parallel arrays: the index of the matching
            // code selects the label. If no code matches, the text view keeps whatever a recycled
            // row last held.
            for (int i = 0; i < Utility.cardTypeCodeArray.length; i++) {
                if (Utility.cardTypeCodeArray[i].equals(bean.getCardType())) {
                    viewHolder.binding_card_tv_cardType.setText(Utility.cardTypeArray[i]);
                    break;
                }
            }

            String bankNum = bean.getAccountNo();
            String bankname1 = bean.getBankFullname();
            // 根据银行设置图标和背景
            for (int i = 0; i < banks.size(); i++) {
                BankCodeBean bank = banks.get(i);
                if (bankname1.contains(bank.getBankName())) {
                    if (i <= 24) {
                        viewHolder.iv_icon2.setImageResource(BankInfoUtil.bankIcon[i]);
                    } else {
                        viewHolder.iv_icon2.setImageResource(R.mipmap.logo_moren);
                    }
                    // Picks the background by the matched bank's index in banks. The case numbers
                    // follow the order of the inline JSON array.
                    switch (i) {
                        case 0: // 工商银行
                            viewHolder.linear_bankcard.setBackgroundResource(R.drawable.shape_bank_backg);
                            break;
                        case 1: // 建设
                            viewHolder.linear_bankcard.setBackgroundResource(R.drawable.shape_bank_backg_blue);
                            break;
                        case 2: // 中国银行
                            viewHolder.linear_bankcard.setBackgroundResource(R.drawable.shape_bank_backg_green);
                            break;
                        case 3: // 农业
                            viewHolder.linear_bankcard.setBackgroundResource(R.drawable.shape_bank_backg_green);
                            break;
                        case 4: // 交通
                            viewHolder.linear_bankcard.setBackgroundResource(R.drawable.shape_bank_backg_blue);
                            break;
                        case 5: // 邮政
                            viewHolder.linear_bankcard.setBackgroundResource(R.drawable.shape_bank_backg_green);
                            break;
                        case 6: // 招商
                            viewHolder.linear_bankcard.setBackgroundResource(R.drawable.shape_bank_backg);
                            break;
                        case 8: // 浦发
                            viewHolder.linear_bankcard.setBackgroundResource(R.drawable.shape_bank_backg_blue);
                            break;
                        case 9: // 兴业
                            viewHolder.linear_bankcard.setBackgroundResource(R.drawable.shape_bank_backg_blue);
                            break;
                        case 10: // 民生
                            viewHolder.linear_bankcard.setBackgroundResource(R.drawable.shape_bank_backg_blue);
                            break;
                    }
                    break;
                }
            }
            // Masking keeps the first six and last three characters and replaces the middle with
            // stars. For a 16-digit number, the middle is substring(6, 13), which gives 7 stars,
            // so 6 + 7 + 3 = 16 characters are shown. Numbers of nine or fewer characters are not
            // written to the text view here.
            if (bankNum.length() > 9) {
                String bankNo = bankNum.substring(6, bankNum.length() - 3);
                String str_c = "";
                for (int i = 0; i < bankNo.length(); i++) {
                    str_c = str_c + "*";
                }
                bankNum = bankNum.substring(0, 6) + str_c + bankNum.substring(bankNum.length() - 3);
                viewHolder.binding_card_tv_banknum.setText(bankNum);
            }
            return convertView;
        }

        /**
         * Child views of one row, stored as that row's tag so they are looked up only once.
         */
        class ViewHolder {
            LinearLayout linear_bankcard;
            RoundImageView iv_icon2;
            TextView binding_card_tv_banknum;// 银行卡卡号
            TextView binding_card_tv_bankname;// 银行名称，农行、工行等
            TextView binding_card_tv_cardType;// 银行卡类型,信用卡、借记卡
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes reload from the server, so a card added or edited in the child screen
        // shows up in the list. Any result other than RESULT_OK does nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1023:
                case 1024:
                    getData();
                    break;
            }
        }
    }

    public void initBackground(int imageId) {

    }
}
