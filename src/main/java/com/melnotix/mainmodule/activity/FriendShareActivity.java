/*
 * Shares a fixed download message in three ways. It can prefill the system SMS app for a typed
 * number, post to WeChat through the WeChat SDK, or open SMSShareActivity. initData creates and
 * registers the WeChat API object that wechatShare later uses, so it has to run before any WeChat
 * tap.
 */
package com.melnotix.mainmodule.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.base.BaseActivity;

public class FriendShareActivity extends BaseActivity implements View.OnClickListener{
    private IWXAPI wxApi;
    
    private EditText numET;
    private Button shareBtn;
    private LinearLayout btn_share_sms, btn_share_weixin;
    /**
     * The same text is used as the SMS body and as the WeChat message.
     */
    String sharemsg = "打开链接下载安装。安卓客户端：http://www.download.example/file/app/android/driver-1000.apk";

    @Override
    public int viewById() {
        return R.layout.activity_friend_share;
    }

    @Override
    protected void initView() {
        numET = (EditText) $(R.id.et_share_phonenum);
        shareBtn = (Button) $(R.id.btn_share_phonenum);
        btn_share_sms = (LinearLayout) $(R.id.btn_share_sms);
        shareBtn.setOnClickListener(this);
        btn_share_weixin = (LinearLayout) $(R.id.btn_share_weixin);
        shareBtn.setOnClickListener(this);
        btn_share_sms.setOnClickListener(this);
        btn_share_weixin.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        // The API object is created and registered once per screen. Every WeChat share goes
        // through it.
        wxApi = WXAPIFactory.createWXAPI(FriendShareActivity.this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        
        setTitle("好友共享");
        showBackBtn();
    }
    
    /**
     * 微信分享
     */
    private void wechatShare(int flag) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = sharemsg;
        // 用WXTextObject对象初始化一个WXMediaMessage对象
        final WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.description = getResources().getString(R.string.app_name) + "分享";
        msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based string labels each request sent to WeChat.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // A flag of 0 posts to the timeline; any other value sends to a chat. The only caller
        // passes 0.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_share_phonenum) {
            String num = numET.getText().toString();
            // Any non-empty text is accepted as the number, including spaces.
            if (num == null || "".equals(num)) {
                toast("请输入电话号码");
            } else {
                // The smsto URI carries the number, and the sms_body extra prefills the text. The
                // user still sends it from the SMS app.
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:" + num));
                intent.putExtra("sms_body", sharemsg);
                startActivity(intent);
            }
        } else if (id == R.id.btn_share_weixin) {
            wechatShare(0);
        } else if (id == R.id.btn_share_sms) {
            Intent go = new Intent(FriendShareActivity.this, SMSShareActivity.class);
            startActivity(go);
        }
    }

}
