/*
 * Receives push broadcasts and reads the objectid, content and title extras in onReceive. It
 * passes them first to saveMessage and then to save, so each push is stored as two RecommendVo
 * records through BaseApplication's db. save also asks the application to load the referenced
 * order and rebroadcasts the text, which VoiceplayService speaks.
 */
package com.melnotix.mainmodule.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.melnotix.mainmodule.BaseApplication;
import com.melnotix.mainmodule.response.RecommendVo;
import com.melnotix.mainmodule.utils.Utility;

public class CustomReceiver extends BroadcastReceiver {
	private static final String ACTION = "com.inthub.wuliubaodriver.push";
	/**
	 * Fetched once when the receiver is constructed; both save paths write through its db field.
	 */
	private BaseApplication ap = BaseApplication.getInstance();
	private final String MESSAGE_CHANNELID = "aliyunchannel";
	private final String MESSAGE_CHANNELNAME = "zhenhaoyunchannel";
	private NotificationCompat.Builder mBuilder = null;


	@Override
	public void onReceive(Context context, Intent intent)
	{
		String objectid = intent.getStringExtra("objectid"), msg = intent.getStringExtra("content"), type = intent.getStringExtra("title");
		saveMessage(objectid, context, msg, type);
		save(objectid, context, msg, type);
	}

	public void saveMessage(String objectid,Context context,String msg,String type){
		RecommendVo recommendVo = new RecommendVo();
		recommendVo.setObjectid(objectid);
		recommendVo.setMessage_phone(Utility.getAccountInfo(context).getPhone());
		recommendVo.setTime(System.currentTimeMillis());
		recommendVo.setTitle(type);
		recommendVo.setMsg(msg);
		ap.db.save(recommendVo);
	}

	/**
	 * Differs from saveMessage by filling phone instead of message_phone, then calling
	 * getOrderInfoNew and sending the speech broadcast; msg must be non-null because
	 * msg.toString() is called on it.
	 */
	void save(String objectid,Context context,String msg,String type){
		RecommendVo recommendVo = new RecommendVo();
		recommendVo.setObjectid(objectid);
		recommendVo.setTime(System.currentTimeMillis());
		recommendVo.setPhone(Utility.getAccountInfo(context).getPhone());
		recommendVo.setTitle(type);
   	 	recommendVo.setMsg(msg);
		ap.db.save(recommendVo);
		ap.getOrderInfoNew(objectid);
		context.sendBroadcast(new Intent("com.inthub.wuliubaodriver.view.activity.main.bobaoyin").putExtra("flag", "真好运实时，"+msg.toString()));
	}
}
