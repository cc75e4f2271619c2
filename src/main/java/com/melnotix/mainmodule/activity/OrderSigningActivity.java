/*
 * Lets the user pick one photo, shrinks it, uploads it and then submits a signing request for an
 * order. The flow runs in order: tapping img_lay opens the image picker (request 1001), and
 * onActivityResult shows the picked image and calls handlerPic. handlerPic writes a compressed
 * copy into the upload folder and starts uploadPhoto, which runs the upload on a worker thread.
 * The worker reports back through handler, which sets the submit button up again. receipt() then
 * posts the order id and the stored upload result, and onDestroy clears the upload folder.
 */
package com.melnotix.mainmodule.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.response.BaseParseBean;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.utils.FileUtils;
import com.melnotix.mainmodule.utils.NetUtil;
import com.melnotix.mainmodule.utils.PictureUtil;
import com.melnotix.mainmodule.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 申请签收
 */
public class OrderSigningActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img;
    private RelativeLayout img_lay;
    private Button btn_do_lay;


    /**
     * 图片的路径
     */
    private ArrayList<String> mSelectPath;
    /**
     * Set on the upload worker thread from the server's reply and read later on the main thread by
     * receipt(), which puts it into the request URL as the deliveryReceipt value.
     */
    private String imageUploadPath = "";

    @Override
    public int viewById() {
        return R.layout.activity_order_signing;
    }

    @Override
    protected void initView() {
        img_lay = $(R.id.img_lay);
        img_lay.setOnClickListener(this);
        btn_do_lay = $(R.id.btn_do_lay);
        // The button starts in its selected style and can be clicked, so receipt() can run before
        // any photo has been uploaded.
        btn_do_lay.setBackgroundResource(R.drawable.icon_btn_selected);
        btn_do_lay.setOnClickListener(this);
        img = $(R.id.img);
    }

    @Override
    protected void initData() {
        setTitle("申请签收");
        showBackBtn();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_do_lay) {
            receipt();
        } else if (id == R.id.img_lay) {
            //选取图片
            Intent intent = new Intent(OrderSigningActivity.this, MultiImageSelectorActivity.class);
            // 是否显示拍摄图片
            intent.putExtra("show_camera", true);
            // 单选模式
            intent.putExtra("select_count_mode", 0);
            // 1001 is the request code that onActivityResult checks to find the picker's reply.
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                // The picker returns its choices under "select_result", and single mode means only
                // the first entry is used below.
                mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    // Shows the original file, because handlerPic swaps the list entries for
                    // compressed copies right after this.
                    finalBitmap.display(img, mSelectPath.get(0));
                    // Compression and upload start at once, so picking a photo is enough to upload
                    // it.
                    handlerPic();
                }
            }
        }
    }

    /**
     * Detaching the listener keeps the submit button from calling receipt() while the upload runs.
     * The handler attaches it again on success (2) and on failure (3).
     */
    private void uploadPhoto() {
        btn_do_lay.setOnClickListener(null);
        showProgressDialog();
        btn_do_lay.setText("图片上传中，请稍后操作");
        if (mSelectPath == null || mSelectPath.size() < 1) {
            return;
        }
        // The path is copied into a final local so the anonymous thread can read it.
        final String path = mSelectPath.get(0);

        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                String result = null;
                try {
                    // This is a blocking network call, so it runs off the main thread. The reply
                    // is stored even when it is empty, and the check below then sends it down the
                    // failure path.
                    result = NetUtil.getFromCipherConnection(OrderSigningActivity.this, path);
                    imageUploadPath = result;
                    if (Utility.isNotNull(imageUploadPath)) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    // If the call throws, result may still be null. The failure branch of the
                    // handler does not read msg.obj.
                    Message msg = handler.obtainMessage();
                    msg.obj = result;
                    msg.what = 3;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

        };
        t.start();
    }

    /**
     * The Handler is built without a Looper while the activity is being constructed, so it is
     * bound to the main thread, and handleMessage may change views. Message 2 means the upload
     * succeeded and 3 means it failed.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 2:
                    String json = String.valueOf(msg.obj);
                    btn_do_lay.setBackgroundResource(R.drawable.icon_btn_selected);
                    btn_do_lay.setOnClickListener(OrderSigningActivity.this);
                    toast("上传图片成功");
                    btn_do_lay.setText("提交");
                    dismissProgressDialog();

                    break;
                case 3:
                    dismissProgressDialog();
                    btn_do_lay.setOnClickListener(OrderSigningActivity.this);
                    btn_do_lay.setText("提交");
                    toast("上传图片失败");
                    break;
            }
        }
    };


    /**
     * 上传图片
     */
    public void handlerPic() {
        try {
            for (int i = 0; i < mSelectPath.size(); i++) {
                File file = new File(mSelectPath.get(i));
                // Each copy is named by its list index followed by the original file name. For
                // example, index 0 and photo.jpg become upload/0photo.jpg.
                String filePath = FileUtils.creatSDDir("/WuliubaoDriver/upload/").getPath() + "/" + i
                        + file.getName();
                Bitmap img = PictureUtil.getSmallBitmap(file.getPath());
                FileUtils.writeToSDFromBitmap(img, new File(filePath));
                // The entry is replaced in place, so uploadPhoto uploads the compressed copy
                // rather than the original.
                mSelectPath.set(i, filePath);
            }

            // This is reached only if every copy was written without throwing. An exception skips
            // the upload, and the button is left as it was.
            uploadPhoto();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 申请签收
     */
    public void receipt() {
        try {

            RequestBean requestBean = new RequestBean();
            requestBean.setRequestDataMap(new LinkedHashMap<String, Object>());
            requestBean.setContext(OrderSigningActivity.this);
            // The order id comes from the "id" extra of the launching intent, and the photo
            // reference goes in the query string, not in the empty body map.
            requestBean.setRequestUrl("order/receipt/" + getIntent().getStringExtra("id") + "?deliveryReceipt=" + imageUploadPath);
            requestBean.setNeedEncrypting(false);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);
            serverDataManager.getDataFromServer(requestBean, new DataCallback<BaseParseBean>() {
                @Override
                public void processData(int requestStatus, BaseParseBean result, String errorMsg) {
                    if (requestStatus == 200) {
                        toast("申请签收成功");
                        // RESULT_OK tells the calling screen that the signing went through before
                        // this screen closes.
                        setResult(RESULT_OK);
                        back();
                    } else {
                        // judgeStatusCode handles some status codes itself. Only when it returns
                        // false is the generic failure toast shown.
                        if (!Utility.judgeStatusCode(OrderSigningActivity.this, requestStatus, errorMsg)) {
                            toast("上传签收失败，请稍后再试");
                        }
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {

        try {

            // Deleting the upload folder on a separate thread keeps file work out of onDestroy on
            // the main thread. creatSDDir returns the folder, creating it if needed.
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    File dir = FileUtils.creatSDDir("/WuliubaoDriver/upload/");
                    Utility.deleteFile(dir);
                }
            });
            t.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
