/*
 * Turns incoming push messages into navigation. onMessage parses the "body" extra as a UMessage,
 * reads the ticker value to choose a target, and uses custom as the JSON payload. When no task of
 * the app's package is running, the app's launch intent, with type and content extras, is wrapped
 * in a notification. Otherwise it builds an intent for the leave, system-message, attendance or
 * message screen, then starts it directly if the app is in the foreground or posts it as a
 * notification if not. Attendance messages also raise a stored counter that is shown as a launcher
 * badge on some devices. Any exception inside onMessage is caught and logged.
 */
package com.telrevan.hengchengshi.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.telrevan.hengchengshi.C;
import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.activity.AttendDetailActivity;
import com.telrevan.hengchengshi.activity.H5Activity;
import com.telrevan.hengchengshi.activity.LeaveDetailActivity;
import com.telrevan.hengchengshi.activity.LoginActivity;
import com.telrevan.hengchengshi.activity.MessageActivity;
import com.telrevan.hengchengshi.bean.Attend;
import com.telrevan.hengchengshi.bean.Leave;
import com.telrevan.hengchengshi.bean.User;
import com.telrevan.hengchengshi.global.MyApplication;
import com.telrevan.hengchengshi.util.GsonUtil;
import com.telrevan.hengchengshi.util.SharedPreferenceUtils;
import com.telrevan.hengchengshi.util.util.DeviceUtils;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {
	
	private static final String TAG = MyPushIntentService.class.getName();
	
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            //通过body取得消息体
            String message = intent.getStringExtra("body");
            // A null or malformed body throws here and lands in the catch at the end, so no screen
            // opens and no notification is posted.
            UMessage msg = new UMessage(new JSONObject(message));
            UmLog.d(TAG, "message=" + message);    //消息体
            UmLog.d(TAG, "custom=" + msg.custom);    //自定义消息的内容
            UmLog.d(TAG, "title=" + msg.title);    //通知标题
            UmLog.d(TAG, "text=" + msg.text);    //通知内容
            boolean isClickOrDismissed = true;
            
            Intent intentAct;
            // The app counts as running when any of the first 100 running tasks has a base
            // activity from this package.
            if(!isAppRunning(context, "com.telrevan.hengchengshi")){
            	//应用未运行时，通过通知启动应用的入口页面
            	intentAct = context.getPackageManager().getLaunchIntentForPackage("com.telrevan.hengchengshi");
            	// If the package has no launch intent, the null result throws on this line and the
            	// outer catch logs it.
            	intentAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            	intentAct.addCategory(Intent.CATEGORY_LAUNCHER);
            	Bundle bundle = new Bundle(); 
            	// The ticker and the custom payload go to the entry page as the "type" and
            	// "content" extras.
            	bundle.putString("type", msg.ticker);
            	bundle.putString("content", msg.custom);
            	intentAct.putExtras(bundle);
            	// 发送通知信息
            	showNotification(context, msg, intentAct);
            }else{
            	intentAct = new Intent();
            	// NEW_TASK is required when startActivity is called from a service, which has no
            	// task of its own.
            	intentAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	// A null ticker makes this string switch throw, and the outer catch logs it.
            	switch (msg.ticker) {
    				case "1":
    					Leave leave = GsonUtil.GsonToBean(msg.custom, Leave.class);
    					intentAct.setClass(context, LeaveDetailActivity.class);
    					intentAct.putExtra("leaveInfo", leave);
    					break;
    				case "2":
    					// Login is judged by parsing the stored user_json preference. When no User
    					// results, the target becomes the login screen instead of the message
    					// detail page.
    					User user = GsonUtil.GsonToBean(SharedPreferenceUtils.get(getApplication(), "user_json", "").toString(), User.class);
    		            if(user != null){
    						com.telrevan.hengchengshi.bean.System system = GsonUtil.GsonToBean(msg.custom, com.telrevan.hengchengshi.bean.System.class);
    						intentAct.putExtra("title", "消息详情");
    						// The system message id is appended to the completed /sysmsg/detail
    						// path as sysmsg_id. For example, id 42 gives "...?sysmsg_id=42".
    						intentAct.putExtra("url", C.getCompletePath("/sysmsg/detail") + "?sysmsg_id=" + system.getId());
    						intentAct.setClass(context, H5Activity.class);
    					}else{
    						intentAct.setClass(context, LoginActivity.class);
    					}
    					break;
    				case "3":
    					Attend attend = GsonUtil.GsonToBean(msg.custom, Attend.class);
    					intentAct.setClass(context, AttendDetailActivity.class);
    					intentAct.putExtra("attendInfo", attend);
    					// The counter persists across messages. A stored 4 becomes 5, is saved,
    					// and 5 is shown as the badge. Devices that are neither Huawei nor Xiaomi
    					// only store the count.
    					int num = (int)SharedPreferenceUtils.get(getApplication(), "noti_num", 0);
    					SharedPreferenceUtils.put(getApplication(), "noti_num", ++num);
    					if(DeviceUtils.isHuawei()){
		                    ShortcutBadger.applyCount(this, num);
    					}else if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
		                    setBadgeOfMIUI(context, num, R.drawable.launcher);
		                }
    					break;
    				default:
        				intentAct.setClass(context, MessageActivity.class);
        				break;
        		}
            	
            	// In the foreground the screen opens at once. In the background the user reaches
            	// it by tapping the notification.
            	if(MyApplication.mIsAppForeground){
                	startActivity(intentAct);
                }else{
                	showNotification(context, msg, intentAct);
                }
            }

            if (isClickOrDismissed) {
                //自定义消息的点击统计
                UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
            } else {
                //自定义消息的忽略统计
                UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
            }
            
        } catch (Exception e) {
            UmLog.e(TAG,e.getMessage());
        }
    }
    
    public void showNotification(Context context, UMessage msg, Intent intent){
        //自定义打开的消息的行为:如自定打开某个Activity
    	
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        
        // The content intent and the full-screen intent share this PendingIntent, so a tap opens
        // the screen chosen in onMessage.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // Set on the builder before build(), so the posted notification carries them.
        builder.setFullScreenIntent(contentIntent, true);
        
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        
    	Notification mNotification = builder.build(); 

    	//设置状态栏的通知图标
    	mNotification.icon = R.mipmap.app_logo;

    	// OR-ing keeps the defaults that build() already set and adds sound and vibration.
    	mNotification.defaults |= Notification.DEFAULT_SOUND;  
    	mNotification.defaults |= Notification.DEFAULT_VIBRATE; 
    	
        //构造tickerView的内容
        mNotification.tickerText  = msg.title;

        
        //设置notification的布局文件
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_view);
        contentView.setImageViewResource(R.id.notification_icon, R.mipmap.app_logo);
        contentView.setTextViewText(R.id.notification_title, msg.title);
        contentView.setTextViewText(R.id.notification_text, msg.text);
        // The custom layout replaces the builder's standard content and shows the app logo with
        // the message title and text.
        mNotification.contentView = contentView;
        
        
        //把Intent设置给notification
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotification.contentIntent  = contentIntent;
        
        // Every call uses the fixed id 103, so each new push notification replaces the previous
        // one instead of stacking.
        mNotificationManager.notify(103, mNotification);
    }
    
    /**
     * 判断应用是否运行
     */
    public static boolean isAppRunning(Context context, String packageName) {  
        boolean isAppRunning = false;   
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);   
        // At most 100 tasks are checked. An empty list leaves the result false.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);   
        if (list.size() > 0) {  
            for (ActivityManager.RunningTaskInfo info : list) {   
                // Only the base activity's package is compared, so a task counts toward the
                // package that started it.
                if (info.baseActivity.getPackageName().equals(packageName)) {  
                     isAppRunning = true;   
                    break;   
                }   
            }  
        }  
        return isAppRunning;   
    }
    
    /**
     * 针对小米的处理
     */
    private static void setBadgeOfMIUI(Context context, int count, int icon) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);;

        // This builder sets a fixed attendance title and text, so the badge notification never
        // shows the message's own content.
        Notification.Builder builder = new Notification.Builder(context).setContentTitle("考勤消息").setContentText("点击查看消息详情").setSmallIcon(icon);
        Notification notification = builder.build();

        Object miuiNotification = null;
        try {
            // On MIUI, setMessageCount on the extraNotification field sets the badge number. On
            // other systems the lookup throws, the stack trace is printed, and the notification is
            // still posted without a count.
            Field field = notification.getClass().getDeclaredField("extraNotification");
            miuiNotification = field.get(notification);
            Method method = miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(miuiNotification, count);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Id 0 keeps this badge notification apart from the push notifications, which use id 103.
        mNotificationManager.notify(0, notification);
    }
    
}
