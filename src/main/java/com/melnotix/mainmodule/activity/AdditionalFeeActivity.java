/*
 * Shows and submits the extra fees of one shipment, split into a pick-up tab and a return tab,
 * each with fee amounts, receipt pictures and a remark. initData sizes the tab underline, selects
 * the first tab and starts a GET for the shipment named by the intent extra "id"; the answer is
 * kept in bean_ and drawn by setContent. A tab whose expense id is already set on the server is
 * read-only: its fields are disabled, its commit button hides and a picture tap only opens a
 * viewer. Otherwise a picture tap opens ExtraChargeImageActivity, and onActivityResult writes the
 * returned receipt list back into bean_ and redraws the thumbnails. commitData posts only the
 * currently selected tab's fees and closes the screen on status 200.
 */
package com.melnotix.mainmodule.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.EarlyChargeBean;
import com.melnotix.mainmodule.response.ExtraChargeCommitBean;
import com.melnotix.mainmodule.response.ExtraChargeParserBean;
import com.melnotix.mainmodule.response.LaterChargeBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.ElementUtil;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.utils.loggerUtils;
import com.melnotix.mainmodule.wigdet.ExtraChargeItemView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * description: 附加费用
 */

public class AdditionalFeeActivity extends BaseActivity implements View.OnClickListener {

    // 布局
    private LinearLayout extra_before;
    /**
     * Panels shown one at a time by leftClick and rightClick.
     */
    private LinearLayout extra_after;

    // 提柜页控件
    private ExtraChargeItemView extra_th_ckf;
    private ExtraChargeItemView extra_th_zcf;
    private ExtraChargeItemView extra_th_ctf;
    private ExtraChargeItemView extra_th_ccf;
    private ExtraChargeItemView extra_th_jbf;
    private ExtraChargeItemView extra_th_jmf;
    private ExtraChargeItemView extra_th_ycf;
    private ExtraChargeItemView extra_th_other;
    private EditText extra_th_remark;
    // 还柜页控件
    private ExtraChargeItemView extra_xh_rkf;
    private ExtraChargeItemView extra_xh_xcf;
    private ExtraChargeItemView extra_xh_jbf;
    private ExtraChargeItemView extra_xh_jmf;
    private ExtraChargeItemView extra_xh_ycf;
    private ExtraChargeItemView extra_xh_other;
    private EditText extra_xh_remark;
    // 底部提交
    private Button btn_commit;

    // 切换Tab
    private TextView tab_before;
    private TextView tab_after;
    /**
     * Half the screen width in pixels, set in initImageView; both the underline's width and the
     * distance it slides between tabs.
     */
    private int linewidth;
    private ImageView line_flag;
    /**
     * Replaced by a new TranslateAnimation on every tab switch.
     */
    private Animation animation= null;

    /**
     * Null until the first load succeeds. setContent sets it with non-null early and later charge
     * beans, onActivityResult writes receipt strings into it, and commitData reads those receipts
     * back while taking amounts from the views.
     */
    private ExtraChargeParserBean bean_= null;

    @Override
    public int viewById() {
        return R.layout.activity_additional_fee;
    }

    @Override
    protected void initView() {
        extra_before = (LinearLayout) $(R.id.extra_before);
        extra_after = (LinearLayout) $(R.id.extra_after);

        extra_th_ckf = (ExtraChargeItemView) $(R.id.extra_th_ckf);
        extra_th_ckf.setTitle("出库费");
        extra_th_zcf = (ExtraChargeItemView) $(R.id.extra_th_zcf);
        extra_th_zcf.setTitle("装车费");
        extra_th_ctf = (ExtraChargeItemView) $(R.id.extra_th_ctf);
        extra_th_ctf.setTitle("拆托费");
        extra_th_ccf = (ExtraChargeItemView) $(R.id.extra_th_ccf);
        extra_th_ccf.setTitle("仓储费");
        extra_th_jbf = (ExtraChargeItemView) $(R.id.extra_th_jbf);
        extra_th_jbf.setTitle("加班费");
        extra_th_jmf = (ExtraChargeItemView) $(R.id.extra_th_jmf);
        extra_th_jmf.setTitle("进门费");
        extra_th_ycf = (ExtraChargeItemView) $(R.id.extra_th_ycf);
        extra_th_ycf.setTitle("压车费");
        // The detention row's picture is hidden and, unlike the other rows, gets no tag or
        // listener below, so that fee never carries a receipt.
        extra_th_ycf.getMyImageView().setVisibility(View.INVISIBLE);
        extra_th_other = (ExtraChargeItemView) $(R.id.extra_th_other);
        extra_th_other.setTitle("其他");

        extra_xh_rkf = (ExtraChargeItemView) $(R.id.extra_xh_rkf);
        extra_xh_rkf.setTitle("入库费");
        extra_xh_xcf = (ExtraChargeItemView) $(R.id.extra_xh_xcf);
        extra_xh_xcf.setTitle("卸车费");
        extra_xh_jbf = (ExtraChargeItemView) $(R.id.extra_xh_jbf);
        extra_xh_jbf.setTitle("加班费");
        extra_xh_jmf = (ExtraChargeItemView) $(R.id.extra_xh_jmf);
        extra_xh_jmf.setTitle("进门费");
        extra_xh_ycf = (ExtraChargeItemView) $(R.id.extra_xh_ycf);
        extra_xh_ycf.setTitle("压车费");
        extra_xh_ycf.getMyImageView().setVisibility(View.INVISIBLE);
        extra_xh_other = (ExtraChargeItemView) $(R.id.extra_xh_other);
        extra_xh_other.setTitle("其他");

        // Each picture view is tagged with its own row's layout id. onClick treats taps on views
        // whose id is R.id.img as picture taps and reads this tag to tell the rows apart.
        extra_th_ckf.getMyImageView().setTag(R.id.extra_th_ckf);
        extra_th_ckf.getMyImageView().setOnClickListener(this);
        extra_th_zcf.getMyImageView().setTag(R.id.extra_th_zcf);
        extra_th_zcf.getMyImageView().setOnClickListener(this);
        extra_th_ctf.getMyImageView().setTag(R.id.extra_th_ctf);
        extra_th_ctf.getMyImageView().setOnClickListener(this);
        extra_th_ccf.getMyImageView().setTag(R.id.extra_th_ccf);
        extra_th_ccf.getMyImageView().setOnClickListener(this);
        extra_th_jbf.getMyImageView().setTag(R.id.extra_th_jbf);
        extra_th_jbf.getMyImageView().setOnClickListener(this);
        extra_th_jmf.getMyImageView().setTag(R.id.extra_th_jmf);
        extra_th_jmf.getMyImageView().setOnClickListener(this);
        extra_th_other.getMyImageView().setTag(R.id.extra_th_other);
        extra_th_other.getMyImageView().setOnClickListener(this);
        extra_xh_rkf.getMyImageView().setTag(R.id.extra_xh_rkf);
        extra_xh_rkf.getMyImageView().setOnClickListener(this);
        extra_xh_xcf.getMyImageView().setTag(R.id.extra_xh_xcf);
        extra_xh_xcf.getMyImageView().setOnClickListener(this);
        extra_xh_jbf.getMyImageView().setTag(R.id.extra_xh_jbf);
        extra_xh_jbf.getMyImageView().setOnClickListener(this);
        extra_xh_jmf.getMyImageView().setTag(R.id.extra_xh_jmf);
        extra_xh_jmf.getMyImageView().setOnClickListener(this);
        extra_xh_other.getMyImageView().setTag(R.id.extra_xh_other);
        extra_xh_other.getMyImageView().setOnClickListener(this);

        extra_th_remark = (EditText) $(R.id.extra_th_remark);
        extra_xh_remark = (EditText) $(R.id.extra_xh_remark);

        btn_commit = (Button) $(R.id.btn_commit);
        btn_commit.setOnClickListener(this);

        tab_before = (TextView) findViewById(R.id.tab_before);
        tab_after = (TextView) findViewById(R.id.tab_after);
        line_flag = (ImageView) $(R.id.line_flag);
        // Both tabs and the commit button share this activity's onClick.
        tab_before.setOnClickListener(this);
        tab_after.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Order matters: the underline is sized first, and leftClick marks the first tab selected
        // before any data arrives, so setContent's tab_before.isSelected() check has a defined
        // state. bean_ is still null here, so the commit button keeps its layout visibility.
        initImageView();

        leftClick();
        setTitle("附加费");
        showBackBtn();

        // Asynchronous; the fields stay empty until the callback calls setContent.
        getData();
    }

    private void initImageView() {
        // Example: a 1080 px wide screen gives linewidth 540, so the underline is 540 px wide and
        // 2 dp high and covers exactly one of the two tabs.
        linewidth = ElementUtil.getScreenWidth(this)/2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(linewidth, Utility.dip2px(this,2.0F));
        line_flag.setLayoutParams(params);
    }

    /**
     * Shows the pick-up panel. The commit button appears only while the early expense id is null,
     * meaning that tab has not been submitted; before data is loaded the button is left as it is.
     */
    public void leftClick() {
        tab_before.setSelected(true);
        tab_after.setSelected(false);
        extra_before.setVisibility(View.VISIBLE);
        extra_after.setVisibility(View.GONE);
        if (bean_ != null) {
            btn_commit.setVisibility(bean_.getEarlyExpenseId() == null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Mirror of leftClick for the return panel, keyed on the later expense id.
     */
    public void rightClick() {
        tab_before.setSelected(false);
        tab_after.setSelected(true);
        extra_before.setVisibility(View.GONE);
        extra_after.setVisibility(View.VISIBLE);
        if (bean_ != null) {
            btn_commit.setVisibility(bean_.getLaterExpenseId() == null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        try {
            // Builds a plain GET: empty parameter map, no encryption, and the response parsed into
            // ExtraChargeParserBean.
            RequestBean bean = new RequestBean();
            bean.setRequestDataMap(new LinkedHashMap<>());

            bean.setContext(this);
            bean.setRequestUrl("order/shipmentSurcharge/" + getIntent().getStringExtra("id"));
            bean.setNeedEncrypting(false);
            bean.setParseClass(ExtraChargeParserBean.class);
            bean.setHttpType(ElementComParams.HTTP_TYPE_GET_MARK);

            serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<ExtraChargeParserBean>() {
                @Override
                public void processData(int statusCode, ExtraChargeParserBean result, String json) {
                    // Any other status is ignored. bean_ stays null, the fields stay empty and
                    // picture taps and commits only show a toast.
                    if (statusCode == 200) {
                        try {
                            // Any exception while filling the views is only printed, which can
                            // leave the screen partly filled.
                            setContent(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置页面文字数据
     * @param bean
     */
    public void setContent(ExtraChargeParserBean bean) {
        // Replaces a missing bean and missing sub-beans with empty ones, so the code below and
        // every later bean_.getEarlyCharge() or getLaterCharge() call can dereference without
        // checks.
        if (bean == null) {
            bean = new ExtraChargeParserBean();
        }
        if (bean.getEarlyCharge() == null) {
            bean.setEarlyCharge(new EarlyChargeBean());
        }
        if (bean.getLaterCharge() == null) {
            bean.setLaterCharge(new LaterChargeBean());
        }

        bean_ = bean;

        // A non-null early expense id means the pick-up fees were already submitted, so every
        // pick-up field is locked.
        boolean earlyIsEdit = bean.getEarlyExpenseId() == null;
        // Appending "" turns each value, whatever its type, into the text setName expects.
        extra_th_ckf.setName(bean.getEarlyCharge().getWarehouseOut()+"");
        extra_th_ckf.setTextViewEnable(earlyIsEdit);
        extra_th_zcf.setName(bean.getEarlyCharge().getLoading()+"");
        extra_th_zcf.setTextViewEnable(earlyIsEdit);
        extra_th_ctf.setName(bean.getEarlyCharge().getDevanning()+"");
        extra_th_ctf.setTextViewEnable(earlyIsEdit);
        extra_th_ccf.setName(bean.getEarlyCharge().getWarehousing()+"");
        extra_th_ccf.setTextViewEnable(earlyIsEdit);
        extra_th_jbf.setName(bean.getEarlyCharge().getOvertime()+"");
        extra_th_jbf.setTextViewEnable(earlyIsEdit);
        extra_th_jmf.setName(bean.getEarlyCharge().getLoadingGate()+"");
        extra_th_jmf.setTextViewEnable(earlyIsEdit);
        extra_th_ycf.setName(bean.getEarlyCharge().getDetention()+"");
        extra_th_ycf.setTextViewEnable(earlyIsEdit);
        extra_th_other.setName(bean.getEarlyCharge().getOther()+"");
        extra_th_other.setTextViewEnable(earlyIsEdit);
        extra_th_remark.setText(bean.getEarlyCharge().getOtherDesc()+"");
        extra_th_remark.setEnabled(earlyIsEdit);

        // Same rule for the return tab, using the later expense id.
        boolean laterIsEdit = bean.getLaterExpenseId() == null;
        extra_xh_rkf.setName(bean.getLaterCharge().getWarehouseIn()+"");
        extra_xh_rkf.setTextViewEnable(laterIsEdit);
        extra_xh_xcf.setName(bean.getLaterCharge().getUnload()+"");
        extra_xh_xcf.setTextViewEnable(laterIsEdit);
        extra_xh_jbf.setName(bean.getLaterCharge().getOvertime()+"");
        extra_xh_jbf.setTextViewEnable(laterIsEdit);
        extra_xh_jmf.setName(bean.getLaterCharge().getUnloadGate()+"");
        extra_xh_jmf.setTextViewEnable(laterIsEdit);
        extra_xh_ycf.setName(bean.getLaterCharge().getDetention()+"");
        extra_xh_ycf.setTextViewEnable(laterIsEdit);
        extra_xh_other.setName(bean.getLaterCharge().getOther()+"");
        extra_xh_other.setTextViewEnable(laterIsEdit);
        extra_xh_remark.setText(bean.getLaterCharge().getOtherDesc()+"");
        extra_xh_remark.setEnabled(laterIsEdit);

        // Keeps the commit button consistent with whichever tab is showing, applying the same test
        // as leftClick and rightClick.
        if (tab_before.isSelected()) {
            btn_commit.setVisibility(bean_.getEarlyExpenseId() == null ? View.VISIBLE : View.GONE);
        } else {
            btn_commit.setVisibility(bean_.getLaterExpenseId() == null ? View.VISIBLE : View.GONE);
        }

        // Thumbnails are drawn last, after bean_ is set, because setContentImage reads the
        // receipts from the bean.
        setContentImage(bean);
    }

    /**
     * Redraws every receipt thumbnail from the bean; called after each load and after each
     * returned picture selection. The third argument is true while a tab is still editable, so an
     * empty receipt shows the add-picture placeholder there and nothing on a locked tab.
     */
    public void setContentImage(ExtraChargeParserBean bean) {
        if (bean == null)
            return;
        if (bean.getEarlyCharge() == null)
            return;
        if (bean.getLaterCharge() == null)
            return;

        setImage(extra_th_ckf.getMyImageView(), bean.getEarlyCharge().getWarehouseOutReceipt(), bean.getEarlyExpenseId()==null);
        setImage(extra_th_zcf.getMyImageView(), bean.getEarlyCharge().getLoadingReceipt(), bean.getEarlyExpenseId()==null);
        setImage(extra_th_ctf.getMyImageView(), bean.getEarlyCharge().getDevanningReceipt(), bean.getEarlyExpenseId()==null);
        setImage(extra_th_ccf.getMyImageView(), bean.getEarlyCharge().getWarehousingReceipt(), bean.getEarlyExpenseId()==null);
        setImage(extra_th_jbf.getMyImageView(), bean.getEarlyCharge().getOvertimeReceipt(), bean.getEarlyExpenseId()==null);
        setImage(extra_th_jmf.getMyImageView(), bean.getEarlyCharge().getLoadingGateReceipt(), bean.getEarlyExpenseId()==null);
        setImage(extra_th_other.getMyImageView(), bean.getEarlyCharge().getOtherReceipts(), bean.getEarlyExpenseId()==null);
        setImage(extra_xh_rkf.getMyImageView(), bean.getLaterCharge().getWarehouseInReceipt(), bean.getLaterExpenseId()==null);
        setImage(extra_xh_xcf.getMyImageView(), bean.getLaterCharge().getUnloadReceipt(), bean.getLaterExpenseId()==null);
        setImage(extra_xh_jbf.getMyImageView(), bean.getLaterCharge().getOvertimeReceipt(), bean.getLaterExpenseId()==null);
        setImage(extra_xh_jmf.getMyImageView(), bean.getLaterCharge().getUnloadGateReceipt(), bean.getLaterExpenseId()==null);
        setImage(extra_xh_other.getMyImageView(), bean.getLaterCharge().getOtherReceipts(), bean.getLaterExpenseId()==null);
    }

    public void setImage(ImageView imageView, String imgs, boolean isPlusDefault) {
        // Receipts are comma-separated paths and only the first is shown. Example: "a.jpg,b.jpg"
        // displays Utility.getNetPicPath("a.jpg").
        if (Utility.isNotNull(imgs)) {
            String img[] = imgs.split(",");
            // Java's split drops trailing empty strings, so an input of only commas such as ","
            // yields an empty array; nothing is displayed and the view keeps its previous image.
            if (img.length > 0) {
                finalBitmap.display(imageView, Utility.getNetPicPath(img[0]));
            }
        } else {
            if (isPlusDefault) {
                imageView.setImageResource(R.mipmap.icon_addpic_unfocused);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Picture taps are refused until the shipment data has loaded, because every branch below
        // reads bean_.
        if (id == R.id.img) {  //费用水单上传(跳转)
            if (bean_ == null) {
                toast("获取运单详情失败，请稍后再试");
                return;
            }

            // The tag holds the row's layout id set in initView; it is read back through its text
            // form.
            int rowId = Integer.parseInt(v.getTag()+"");
            // Each row follows one pattern: on a submitted tab it opens the read-only viewer;
            // otherwise it opens the picture editor with the current receipts under "imgs" and a
            // request code that onActivityResult maps back to the same receipt field.
            if (rowId == R.id.extra_th_ckf) { //出库费
                if (bean_.getEarlyExpenseId() != null) {
                    toPicViewAll(bean_.getEarlyCharge().getWarehouseOutReceipt());
                } else {
                    startActivityForResult(new Intent(this, ExtraChargeImageActivity.class).putExtra("imgs", bean_.getEarlyCharge().getWarehouseOutReceipt()).putExtra("flag", 1001), 1001);
                }
            } else if (rowId == R.id.extra_th_zcf) { //装车费
                if (bean_.getEarlyExpenseId() != null) {
                    toPicViewAll(bean_.getEarlyCharge().getLoadingReceipt());
                } else {
                    startActivityForResult(new Intent(this, ExtraChargeImageActivity.class).putExtra("imgs", bean_.getEarlyCharge().getLoadingReceipt()).putExtra("flag", 1002), 1002);
                }
            } else if (rowId == R.id.extra_th_ctf) { //拆托费
                if (bean_.getEarlyExpenseId() != null) {
                    toPicViewAll(bean_.getEarlyCharge().getDevanningReceipt());
                } else {
                    startActivityForResult(new Intent(this, ExtraChargeImageActivity.class).putExtra("imgs", bean_.getEarlyCharge().getDevanningReceipt()).putExtra("flag", 1003), 1003);
                }
            } else if (rowId == R.id.extra_th_ccf) { //仓储费
                if (bean_.getEarlyExpenseId() != null) {
                    toPicViewAll(bean_.getEarlyCharge().getWarehousingReceipt());
                } else {
                    startActivityForResult(new Intent(this, ExtraChargeImageActivity.class).putExtra("imgs", bean_.getEarlyCharge().getWarehousingReceipt()).putExtra("flag", 1004), 1004);
                }
            } else if (rowId == R.id.extra_th_jbf) { //加班费
                if (bean_.getEarlyExpenseId() != null) {
                    toPicViewAll(bean_.getEarlyCharge().getOvertimeReceipt());
                } else {
                    startActivityForResult(new Intent(this, ExtraChargeImageActivity.class).putExtra("imgs", bean_.getEarlyCharge().getOvertimeReceipt()).putExtra("flag", 1005), 1005);
                }
            } else if (rowId == R.id.extra_th_jmf) { //进门费
                if (bean_.getEarlyExpenseId() != null) {
                    toPicViewAll(bean_.getEarlyCharge().getLoadingGateReceipt());
                } else {
                    startActivityForResult(new Intent(this, ExtraChargeImageActivity.class).putExtra("imgs", bean_.getEarlyCharge().getLoadingGateReceipt()).putExtra("flag", 1006), 1006);
                }
            } else if (rowId == R.id.extra_th_other) { //其他
                if (bean_.getEarlyExpenseId() != null) {
                    toPicViewAll(bean_.getEarlyCharge().getOtherReceipts());
                } else {
                    startActivityForResult(new Intent(this, ExtraChargeImageActivity.class).putExtra("imgs", bean_.getEarlyCharge().getOtherReceipts()).putExtra("flag", 1007), 1007);
                }
            } else if (rowId == R.id.extra_xh_rkf) { //入库费
                if (bean_.getLaterExpenseId() != null) {
                    toPicViewAll(bean_.getLaterCharge().getWarehouseInReceipt());
                } else {
                    startActivityForResult(new Intent(this, ExtraChargeImageActivity.class).putExtra("imgs", bean_.getLaterCharge().getWarehouseInReceipt()).putExtra("flag", 1008), 1008);
                }
            } else if (rowId == R.id.extra_xh_xcf) { //卸车费
                if (bean_.getLaterExpenseId() != null) {
                    toPicViewAll(bean_.getLaterCharge().getUnloadReceipt());
                } else {
                    startActivityForResult(new Intent(this, ExtraChargeImageActivity.class).putExtra("imgs", bean_.getLaterCharge().getUnloadReceipt()).putExtra("flag", 1009), 1009);
                }
            } else if (rowId == R.id.extra_xh_jbf) { //加班费
                if (bean_.getLaterExpenseId() != null) {
                    toPicViewAll(bean_.getLaterCharge().getOvertimeReceipt());
                } else {
                    startActivityForResult(new Intent(this, ExtraChargeImageActivity.class).putExtra("imgs", bean_.getLaterCharge().getOvertimeReceipt()).putExtra("flag", 1010), 1010);
                }
            } else if (rowId == R.id.extra_xh_jmf) { //进门费
                if (bean_.getLaterExpenseId() != null) {
                    toPicViewAll(bean_.getLaterCharge().getUnloadGateReceipt());
                } else {
                    startActivityForResult(new Intent(this, ExtraChargeImageActivity.class).putExtra("imgs", bean_.getLaterCharge().getUnloadGateReceipt()).putExtra("flag", 1011), 1011);
                }
            } else if (rowId == R.id.extra_xh_other) { //其他
                if (bean_.getLaterExpenseId() != null) {
                    toPicViewAll(bean_.getLaterCharge().getOtherReceipts());
                } else {
                    startActivityForResult(new Intent(this, ExtraChargeImageActivity.class).putExtra("imgs", bean_.getLaterCharge().getOtherReceipts()).putExtra("flag", 1012), 1012);
                }
            }
        } else if (id == R.id.btn_commit) {   //提交按钮
            // Commit needs bean_ because commitData copies the receipts out of it.
            if (bean_ == null) {
                toast("获取运单详情失败，请稍后再试");
                return;
            }
            commitData();
        } else if (id == R.id.tab_before) {
            // A tap on the tab already shown does nothing, so the underline never slides twice.
            if (tab_before.isSelected()) {
                return;
            }

            if (tab_after.isSelected()) {
                // Slides the underline from the right half back to 0; with linewidth 540 it moves
                // 540 px to the left.
                changeSelected(linewidth, 0);
            }
            leftClick();
        } else if (id == R.id.tab_after) {
            if (tab_after.isSelected()) {
                return;
            }

            if (tab_before.isSelected()) {
                // Slides the underline from 0 to linewidth, onto the right half.
                changeSelected(0, linewidth);
            }
            rightClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only accepted results are applied; a cancelled picker leaves bean_ and the thumbnails
        // unchanged. The list comes back under the key "imgs_", not the "imgs" key used when
        // starting the picker.
        if (resultCode == RESULT_OK) {
            String imgs = data.getStringExtra("imgs_");
            // Codes 1001 to 1007 belong to the pick-up tab and 1008 to 1012 to the return tab,
            // matching the codes passed to startActivityForResult in onClick. Each case replaces
            // one receipt string and redraws every thumbnail.
            switch (requestCode) {
                case 1001: //提柜页出库费
                    bean_.getEarlyCharge().setWarehouseOutReceipt(imgs);
                    setContentImage(bean_);
                    break;
                case 1002: //提柜页装车费
                    bean_.getEarlyCharge().setLoadingReceipt(imgs);
                    setContentImage(bean_);
                    break;
                case 1003: //提柜页拆托费
                    bean_.getEarlyCharge().setDevanningReceipt(imgs);
                    setContentImage(bean_);
                    break;
                case 1004: //提柜页仓储费
                    bean_.getEarlyCharge().setWarehousingReceipt(imgs);
                    setContentImage(bean_);
                    break;
                case 1005: //提柜页加班费
                    bean_.getEarlyCharge().setOvertimeReceipt(imgs);
                    setContentImage(bean_);
                    break;
                case 1006: //提柜页进门费
                    bean_.getEarlyCharge().setLoadingGateReceipt(imgs);
                    setContentImage(bean_);
                    break;
                case 1007: //提柜页其他
                    bean_.getEarlyCharge().setOtherReceipts(imgs);
                    setContentImage(bean_);
                    break;
                //分割线
                case 1008: //还柜页入库费
                    bean_.getLaterCharge().setWarehouseInReceipt(imgs);
                    setContentImage(bean_);
                    break;
                case 1009: //还柜页卸车费
                    bean_.getLaterCharge().setUnloadReceipt(imgs);
                    setContentImage(bean_);
                    break;
                case 1010: //还柜页加班费
                    bean_.getLaterCharge().setOvertimeReceipt(imgs);
                    setContentImage(bean_);
                    break;
                case 1011: //还柜页进门费
                    bean_.getLaterCharge().setUnloadGateReceipt(imgs);
                    setContentImage(bean_);
                    break;
                case 1012: //还柜页其他
                    bean_.getLaterCharge().setOtherReceipts(imgs);
                    setContentImage(bean_);
                    break;
            }

        }
        // Called for every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     *
     * @param imgs          接收多张图片url（逗号拼接）
     */
    public void toPicViewAll(String imgs){
        // A null or empty receipt string opens nothing.
        if (imgs == null || Utility.isNull(imgs)) {
            return;
        }

        // Example: "x.jpg,y.jpg" becomes a list of two full paths built by Utility.getNetPicPath,
        // in the same order.
        String[] url = imgs.split(",");
        ArrayList<String> data_=new ArrayList<String>();
        for (int i = 0; i < url.length; i++) {
            data_.add(Utility.getNetPicPath(url[i]));
        }

        // The list can only be empty here when the input holds nothing but commas, because split
        // then returns an empty array.
        if (data_== null||data_.size()==0){
            return;
        }

        // 查看大图
        Intent intent = new Intent(this,PhotoViewReadActivity.class);
        // The viewer gets every path and starts at index 0, passed under the key "id".
        intent.putExtra("pathList", data_);
        intent.putExtra("id",0);
        startActivity(intent);
    }

    //Tab下划线平移动画
    void changeSelected(int from_,int to_){
        // Moves only along x, by absolute pixels from from_ to to_. setFillAfter keeps the
        // underline at its end position once the 300 ms run is over, since the animation does not
        // move the view's layout.
        animation = new TranslateAnimation(from_, to_, 0, 0);

        animation.setFillAfter(true);
        animation.setDuration(300);
        line_flag.startAnimation(animation);

    }

    private void commitData() {
        try {
            // Builds both fee beans, but only the one for the selected tab is sent.
            RequestBean bean = new RequestBean();

            ExtraChargeCommitBean commitBean = new ExtraChargeCommitBean();
            EarlyChargeBean bean_early = new EarlyChargeBean();
            LaterChargeBean bean_later = new LaterChargeBean();
            commitBean.setTransportOrderId(getIntent().getStringExtra("id"));
            // 提柜费数据实体Bean
            bean_early.setWarehouseOut(extra_th_ckf.getValue());
            bean_early.setWarehouseOutReceipt(bean_.getEarlyCharge()==null ? "" : bean_.getEarlyCharge().getWarehouseOutReceipt());
            bean_early.setLoading(extra_th_zcf.getValue());
            bean_early.setLoadingReceipt(bean_.getEarlyCharge()==null ? "" : bean_.getEarlyCharge().getLoadingReceipt());
            bean_early.setDevanning(extra_th_ctf.getValue());
            bean_early.setDevanningReceipt(bean_.getEarlyCharge()==null ? "" : bean_.getEarlyCharge().getDevanningReceipt());
            bean_early.setWarehousing(extra_th_ccf.getValue());
            bean_early.setWarehousingReceipt(bean_.getEarlyCharge()==null ? "" : bean_.getEarlyCharge().getWarehousingReceipt());
            bean_early.setOvertime(extra_th_jbf.getValue());
            bean_early.setOvertimeReceipt(bean_.getEarlyCharge()==null ? "" : bean_.getEarlyCharge().getOvertimeReceipt());
            bean_early.setLoadingGate(extra_th_jmf.getValue());
            bean_early.setLoadingGateReceipt(bean_.getEarlyCharge()==null ? "" : bean_.getEarlyCharge().getLoadingGateReceipt());
            // Detention is sent with an amount only; that row has no receipt.
            bean_early.setDetention(extra_th_ycf.getValue());
            bean_early.setOther(extra_th_other.getValue());
            bean_early.setOtherReceipts(bean_.getEarlyCharge()==null ? "" : bean_.getEarlyCharge().getOtherReceipts());
            // The remark is trimmed of leading and trailing spaces before sending.
            bean_early.setOtherDesc(extra_th_remark.getText().toString().trim());
            // Logs the early overtime receipt string for debugging.
            loggerUtils.I("wshy", "bean_early : " + bean_early.getOvertimeReceipt());
            // 还柜费数据实体Bean
            bean_later.setWarehouseIn(extra_xh_rkf.getValue());
            bean_later.setWarehouseInReceipt(bean_.getLaterCharge()==null ? "" : bean_.getLaterCharge().getWarehouseInReceipt());
            bean_later.setUnload(extra_xh_xcf.getValue());
            bean_later.setUnloadReceipt(bean_.getLaterCharge()==null ? "" : bean_.getLaterCharge().getUnloadReceipt());
            bean_later.setOvertime(extra_xh_jbf.getValue());
            bean_later.setOvertimeReceipt(bean_.getLaterCharge()==null ? "" : bean_.getLaterCharge().getOvertimeReceipt());
            bean_later.setUnloadGate(extra_xh_jmf.getValue());
            bean_later.setUnloadGateReceipt(bean_.getLaterCharge()==null ? "" : bean_.getLaterCharge().getUnloadGateReceipt());
            bean_later.setDetention(extra_xh_ycf.getValue());
            bean_later.setOther(extra_xh_other.getValue());
            bean_later.setOtherReceipts(bean_.getLaterCharge()==null ? "" : bean_.getLaterCharge().getOtherReceipts());
            bean_later.setOtherDesc(extra_xh_remark.getText().toString().trim());

            bean.setContext(this);
            // The selected tab decides both the payload and the path: the early bean goes to
            // early/<id> and the later bean to later/<id>, each as a JSON body serialized with
            // Gson.
            if (tab_before.isSelected()) {
                bean.setRequestJson(new Gson().toJson(bean_early));
                bean.setRequestUrl("order/shipmentSurcharge/early/" + getIntent().getStringExtra("id"));
            } else {
                bean.setRequestJson(new Gson().toJson(bean_later));
                bean.setRequestUrl("order/shipmentSurcharge/later/" + getIntent().getStringExtra("id"));
            }
            bean.setNeedEncrypting(false);
            bean.setParseClass(ExtraChargeParserBean.class);
            bean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);

            serverDataManager.getDataFromServer(bean, new DataCallback<ExtraChargeParserBean>() {
                @Override
                public void processData(int statusCode, ExtraChargeParserBean result, String errorMsg) {
                    try {
                        // On success the screen closes. The data is not reloaded here, so a
                        // reopened screen fetches it afresh and shows that tab locked if the
                        // server has set its expense id.
                        if (statusCode == 200) {
                            toast("提交成功");
                            finish();
                        } else {
                            // Any other status is passed with the server's message to
                            // Utility.judgeStatusCode, and the screen stays open so the user can
                            // retry.
                            Utility.judgeStatusCode(AdditionalFeeActivity.this, statusCode, errorMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
