/*
 * Application object that starts the streaming and IM SDKs and turns offline IM pushes into a
 * custom status-bar notification. onCreate stores the instance in a static field and switches off
 * frame debug mode. initSdk, which onCreate does not call, must run before any push reaches
 * showNotification, because it registers that method as the offline push listener. Each push reads
 * the sound and vibration settings from the shared project preferences again, and every
 * notification reuses one id and one pending-intent request code.
 */
package com.cyrenex.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import app.util.CommonUtils;

import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.tlive.common.utils.TCLog;
import com.alnolin.tlive.im.util.TimUtils;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.rtmp.TXLiveBase;
import com.ralrolor.projectframe.FrameConfig;
import com.ralrolor.projectframe.base.ProjectContext;

public class AppContext extends BaseContext {

    /**
     * Set to this application in onCreate and null until then.
     */
    public static AppContext instance2;



    /**
     * 显示收到的离线推送通知
     *
     * @param messgae
     */
    public void showNotification(TIMOfflinePushNotification messgae) {
        Log.i("Debug-I", "notification  " + messgae.getGroupReceiveMsgOpt());

        // Pushes from groups whose receive option is NotReceive are dropped without any
        // notification; every other option builds and posts one.
        if (messgae.getGroupReceiveMsgOpt() != TIMGroupReceiveMessageOpt.NotReceive) {
            NotificationManager notificationManager = (NotificationManager) ProjectContext.appContext.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder dBuilder = new NotificationCompat.Builder(ProjectContext.appContext);
            try {
                String currentProcessName = CommonUtils.getProcessName(instance, android.os.Process.myPid());
                // Custom layout showing the launcher icon, push title and push content; its
                // package argument is the name of the current process.
                RemoteViews mRemoteViews = new RemoteViews(currentProcessName, R.layout.layout_notification);
                mRemoteViews.setImageViewResource(R.id.bgIv, R.mipmap.ic_launcher);
                mRemoteViews.setTextViewText(R.id.titleTv, messgae.getTitle());
                mRemoteViews.setTextViewText(R.id.contentTv, messgae.getContent());

                // 点击通知时打开应用的启动页
                Intent intent = ProjectContext.appContext.getApplicationContext().getPackageManager()
                        .getLaunchIntentForPackage(ProjectContext.appContext.getPackageName());
                intent.putExtra("intent_int", 1);
                dBuilder.setAutoCancel(true);

                PendingIntent pendingIntent = PendingIntent
                        .getActivity(ProjectContext.appContext, 13, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                dBuilder.setContentIntent(pendingIntent);
                dBuilder.setTicker(messgae.getTitle() + ":" + messgae.getContent());
                dBuilder.setWhen(System.currentTimeMillis());
                dBuilder.setContent(mRemoteViews);
                dBuilder.setSmallIcon(R.drawable.ic_launcher);
                // Checks run in order and the first match wins. An unset key reads as 0, so with
                // neither key set both sound and vibration are used.
                if (ProjectContext.preferences.getInt("UPDATA_SOUND", 0) == 0
                        && ProjectContext.preferences.getInt("SAVE_SHAKE", 0) == 0) {
                    dBuilder.setDefaults(Notification.DEFAULT_ALL);
                } else if (ProjectContext.preferences.getInt("UPDATA_SOUND", 0) == 0) {
                    // Reached when only vibration is turned off, e.g. UPDATA_SOUND 0 and
                    // SAVE_SHAKE 1, which gives sound alone.
                    dBuilder.setDefaults(Notification.DEFAULT_SOUND);
                } else if (ProjectContext.preferences.getInt("SAVE_SHAKE", 0) == 0) {
                    dBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                } else {
                    // Both keys nonzero: no default sound, vibration or lights.
                    dBuilder.setDefaults(0);
                }
                Notification notification = dBuilder.build();
                // Auto-cancel is also set on the built object, so tapping removes the
                // notification.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // The fixed id 13 makes each push replace the previous notification instead of
                // stacking.
                notificationManager.notify(13, notification);
            } catch (Exception e) {
                Log.i("Debug-I", "e:" + e.getMessage());
                // Any failure while building, including a null launch intent reaching putExtra, is
                // logged and then rethrown as a NullPointerException to the push callback.
                throw new NullPointerException("Can not find LoginActivity");
            }
        }
    }

    public void initSdk() {
        TXLiveBase.setListener(new TCLog(this.getApplicationContext()));
        TXLiveBase.setAppID("YOUR_TX_LIVE_APP_ID");
        TimUtils.getInstance().initImsdk(this);
        // From here on the IM SDK hands offline push notifications to showNotification.
        TIMManager.getInstance().setOfflinePushListener(this::showNotification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance2 = this;
        Log.e("appInit", "appInit");
        FrameConfig.debug = false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
