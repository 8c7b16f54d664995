/*
 * Handles JPush broadcasts, doing work only when a notification is opened or the push connection
 * changes. Other listed actions are ignored, and unknown ones are logged. An opened notification's
 * extra JSON is parsed into a JpushEntity, and its bType picks the screen: "1" opens the login
 * screen, and the notice type opens the notice list. On a connection change, the current
 * registration ID is stored in the static regId. Any exception is caught and logged.
 */
package com.biz.sjf.shuijingfangdms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.biz.application.BaseApplication;
import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.activity.LoginActivity;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.JpushEntity;
import com.biz.sjf.shuijingfangdms.fragment.mine.NoticeListFragment;
import com.biz.util.GsonUtil;
import com.biz.util.IntentBuilder;

public class JpushReceiver extends BroadcastReceiver {
    private  static  final  String TAG="JIGUANG";
    /**
     * Registration ID read on the last connection change; null until such a broadcast arrives.
     */
    public static String regId;

    @Override
    public void onReceive(Context context, Intent intent) {
       try {
           Bundle bundle = intent.getExtras();

           if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {


           } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {


           } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {


           } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {

               // A null bundle makes this line throw, and the exception ends in the catch block
               // below.
               JpushEntity jpushEntity = GsonUtil.fromJson(bundle.getString("cn.jpush.android.EXTRA"), JpushEntity.class);

               if ("1".equals(jpushEntity.getbType())) {//登录互踢
                   IntentBuilder.Builder().setClass(context, LoginActivity.class).startActivity();
               } else if (Config.JPUSH_B_TYPE_NOTICE.equals(jpushEntity.getbType())) {//通知列表消息
                   Intent noticeIntent = new Intent(context, FragmentParentActivity.class);
                   // The fragment class travels as an extra, for FragmentParentActivity to host.
                   noticeIntent.putExtra(FragmentParentActivity.KEY_FRAGMENT, NoticeListFragment.class);
                   noticeIntent.putExtra("KEY_PARAMS1", "2");
                   // 从广播接收者启动界面需要新任务栈
                   noticeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   context.startActivity(noticeIntent);
               }


           } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {

           } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
               // Defaults to false when the extra is absent.
               boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
               // Read with the application context rather than the broadcast's context.
               regId = JPushInterface.getRegistrationID(BaseApplication.getAppContext());
               Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected + "   regId:" + regId);
           } else {
               Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
           }
       }catch (Exception e){
           // Every failure in any branch is reduced to this debug log line, and the broadcast is
           // otherwise dropped.
           Log.d(TAG, "Exception:  " + e.getMessage());
       }
    }
}
