package com.telrevan.hengchengshi.receiver;

import android.content.Context;
import android.content.Intent;

public class ReceiverUtil {

	/**
	 * 向用户相关操作广播接收器中发送广播
	 * @param type 操作内容类型(1:收藏动态)
	 * @param dynamicId 动态Id
	 * @param collectState 收藏状态
	 * @param context 上下文
	 */
	public static void sendUserOperationBroadCast(int type, int dynamicId, String collectState, Context context){
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("dynamicId", dynamicId);
		intent.putExtra("collectState", collectState);
		// The receiver has to filter on this exact action string, so changing it here means
		// changing it wherever the receiver is registered.
		intent.setAction("android.intent.action.collection_state_refrensh");
		context.sendBroadcast(intent);
	}
}
