/*
 * A singleton observer on the IM MessageEvent stream that decides whether an incoming message
 * raises a status-bar notification. update runs each message through a series of filters: a
 * counter cap, the notify preference, and the current foreground activity. It also turns
 * "disconnect:" commands from sender "0" into a "close_train_blue" result and drops several custom
 * actions. While BaseContext reports not ready, messages that pass trigger a group-info or
 * user-profile lookup, with this helper and the parsed message handed to the callback. The Handler
 * shows a notification when it gets what==0 with a data map. clearNotifications resets the counter
 * and cancels that notification.
 */
package app.im.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import app.chat.message.ChatMessage;
import app.chat.message.CustomMessage;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.app.BaseContext;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.qcloud.presentation.R;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class NotificationHelper implements Observer {

    /**
     * Eager initialisation runs the constructor at class load, so observation starts the first
     * time the class is used.
     */
    private static NotificationHelper instance = new NotificationHelper();

    /**
     * Counts every TIMMessage since the last clearNotifications. It is incremented before any
     * other filter, so messages that are later suppressed still count.
     */
    private int unreadCount;

    private NotificationHelper() {
        MessageEvent.getInstance().addObserver(this);
    }

    public static NotificationHelper getInstance() {
        return instance;
    }

    @Override
    public void update(Observable observable, Object object) {
        // Only MessageEvent notifications carrying a TIMMessage are handled; everything else is
        // ignored.
        if (observable instanceof MessageEvent) {// 处理新消息

            if (object instanceof TIMMessage) {
                TIMMessage msg = (TIMMessage) object;
                if (msg != null) {
                    //超过10条信息不再提醒
                    if (++unreadCount > 10) {
                        // Because of the pre-increment, the 11th message after a reset returns
                        // here, and so does every later one until clearNotifications sets the
                        // count back to 0.
                        return;
                    }
                    //开启了提醒且当前页面不是MessageActivity或ChatLiveActivity
                    if (ProjectContext.preferences.getInt("SAVE_NOTIFY", 0) == 0 && !AppManager.getInstance().currentActivity().getClass().getName().contains("MessageActivity") && !AppManager.getInstance().currentActivity().getClass().getName().contains("ChatLiveActivity")) {
                        // A "SAVE_NOTIFY" value of 0 (the default) lets notifications through. The
                        // element-count check below guards only the disconnect test; MessageParser
                        // reads element 0 regardless.
                        if (msg.getElementCount() > 0) {
                            TIMElem ele = msg.getElement(0);
                            if (ele.getType() == TIMElemType.Custom) {
                                // A custom element from sender "0" whose payload starts with
                                // "disconnect:" is a command, not a chat message. Its remainder is
                                // posted as the result of task "close_train_blue" and nothing is
                                // shown; for example, "disconnect:abc" posts "abc". This payload
                                // is decoded with the platform default charset.
                                if ("0".equals(msg.getSender())) {
                                    TIMCustomElem elem = (TIMCustomElem) ele;
                                    String data = new String(elem.getData());
                                    Log.i("Debug-I", "getData  " + data);
                                    if (data.startsWith("disconnect:")) {
                                        ApiResult apiResult = new ApiResult();
                                        apiResult.setTaskId("close_train_blue");
                                        apiResult.setResultString(data.replace("disconnect:", ""));
                                        BaseContext.instance.postResult(apiResult);
                                        return;
                                    }
                                }
                            }
                        }

                        ChatMessage message = MessageParser.parseMessage(msg);

                        if (message instanceof CustomMessage) {
                            CustomMessage msgPay = (CustomMessage) message;
                            // Only INVALID-typed custom messages are decoded again. Their JSON
                            // must hold an int "userAction" and a string "ownerId"; otherwise the
                            // catch returns silently.
                            if (msgPay.getCustomType() == CustomMessage.CustomType.INVALID) {
                                TIMCustomElem elem = (TIMCustomElem) msg.getElement(0);
                                try {
                                    String data = new String(elem.getData(), "UTF-8");
                                    JSONObject jsonObject = new JSONObject(data);
                                    int userAction = jsonObject.getInt("userAction");
                                    String ownerId = jsonObject.getString("ownerId");
                                    // Action 22 reaches only the owner and action 23 reaches
                                    // everyone except the owner. For example, with user "7" and
                                    // ownerId "9", action 22 returns while action 23 continues.
                                    if (userAction == 22 && !LoginManager.getInstance().getString("user_id").equals(ownerId)) {
                                        return;
                                    }
                                    if (userAction == 23 && LoginManager.getInstance().getString("user_id").equals(ownerId)) {
                                        return;
                                    }
                                    // These actions never notify; any other action falls through
                                    // to the readiness checks.
                                    switch (userAction) {
                                        case 0:
                                        case 1:
                                        case 10:
                                        case 11:
                                        case 2:
                                        case 3:
                                        case 5:
                                        case 6:
                                        case 9:
                                            return;
                                        default:
                                             break;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }

                            }
                        }
                        // While BaseContext reports not ready, every message that got this far
                        // posts "updata_IM_message".
                        if (!BaseContext.instance.getReady()) {
                            ApiResult aresult = new ApiResult();
                            aresult.setTaskId("updata_IM_message");
                            BaseContext.instance.postResult(aresult);
                        }

                        // The same not-ready state gates the notification path. It also requires a
                        // group or one-to-one conversation, a message not sent by this user, and a
                        // group receive option other than NotReceive.
                        if (!BaseContext.instance.getReady() && (msg.getConversation().getType() == TIMConversationType.Group || msg.getConversation().getType() == TIMConversationType.C2C) && !msg.isSelf() && msg.getRecvFlag() != TIMGroupReceiveMessageOpt.NotReceive) {

                            // The message is parsed again instead of reusing message. A null
                            // result, from an unsupported element type, ends the path.
                            ChatMessage notifyMessage = MessageParser.parseMessage(msg);
                            if (notifyMessage != null) {
                                // The conversation peer, a group id or a user id, is the single
                                // key for the lookup. Group chats fetch group details and
                                // one-to-one chats fetch the user profile.
                                ArrayList<String> inviter_id = new ArrayList<>();
                                inviter_id.add(notifyMessage.getMessage().getConversation().getPeer());
                                if (msg.getConversation().getType() == TIMConversationType.Group) {
                                    TIMGroupManagerExt.getInstance().getGroupDetailInfo(inviter_id, new GroupInfoCallback(this, notifyMessage));
                                } else {
                                    TIMFriendshipManager.getInstance().getUsersProfile(inviter_id, new UserProfileCallback(this, notifyMessage));
                                }
                            }

                        }
                    }
                }

            }
        }
    }

    @SuppressWarnings("deprecation")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message message) {
            super.handleMessage(message);

            if (message.what == 0) {
                HashMap map = (HashMap) message.obj;
                NotificationHelper.this.showNotification((String) map.get("id"), (String) map.get("title"), (String) map.get("content"), (Bitmap) map.get("bitmape"), (Integer) map.get("type"));
            }
        }
    };

    /**
     * Fills a custom RemoteViews layout with the bitmap, title and content. Tapping the
     * notification opens MessageActivity, which is looked up by class name.
     */
    private void showNotification(String chat_id, String title, String message, Bitmap bitmap, int type) {
        // 创建一个NotificationManager的引用
        NotificationManager notificationManager = (NotificationManager) ProjectContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 定义Notification的各种属性
        NotificationCompat.Builder notif = new NotificationCompat.Builder(ProjectContext.appContext);
        try {
            //自定义视图
            RemoteViews views = new RemoteViews(CommonUtils.getProcessName(BaseContext.instance, android.os.Process.myPid()), R.layout.layout_notification);
            views.setImageViewBitmap(R.id.bgIv, bitmap);
            views.setTextViewText(R.id.titleTv, title);
            views.setTextViewText(R.id.contentTv, message);
            Intent intent = new Intent(ProjectContext.context, Class.forName("com.alnolin.mine.ui.activity.MessageActivity"));
            // Sets the tab extra. A type of 0 with chat id "0" gives 1, a type of 0 with any other
            // id gives 0, and any non-zero type gives 3.
            intent.putExtra("intent_int", type == 0 ? ("0".equals(chat_id) ? 1 : 0) : 3);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, whose extras are
            // replaced by those of the newest notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(ProjectContext.context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notif.setContentIntent(pendingIntent);
            notif.setTicker(title + ":" + message);
            notif.setWhen(System.currentTimeMillis());
            notif.setContent(views);
            // The defaults come from two preferences. UPDATA_SOUND 0 with SAVE_SHAKE non-zero
            // gives sound only. Both at 0 give -1, meaning all defaults. SAVE_SHAKE 0 alone gives
            // vibration only. Both non-zero give none.
            notif.setSmallIcon(R.drawable.ic_launcher);
            //如果没设置过声音开关
            if (ProjectContext.preferences.getInt("UPDATA_SOUND", 0) == 0 && ProjectContext.preferences.getInt("SAVE_SHAKE", 0) != 0) {
                notif.setDefaults(Notification.DEFAULT_SOUND);
            } else {
                if (ProjectContext.preferences.getInt("UPDATA_SOUND", 0) == 0 && ProjectContext.preferences.getInt("SAVE_SHAKE", 0) == 0) {
                    notif.setDefaults(-1);
                } else if (ProjectContext.preferences.getInt("SAVE_SHAKE", 0) == 0) {
                    notif.setDefaults(Notification.DEFAULT_VIBRATE);
                } else {
                    notif.setDefaults(0);
                }
            }
            Notification notification = notif.build();
            //在通知栏上点击此通知后自动清除此通知
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // 显示, 其中参数1是该通知的id
            notificationManager.notify(1, notification);
        } catch (Exception e) {
            Log.i("Debug-I", "e:" + e.getMessage());
            // Any exception, whether from the layout, the class lookup or notify, is logged and
            // rethrown as a NullPointerException, which escapes handleMessage.
            throw new NullPointerException("Can not find LoginActivity");
        }
    }

    /**
     * Resetting the counter lets up to ten more messages notify again.
     */
    public void clearNotifications() {
        unreadCount = 0;
        NotificationManager notificationManager = (NotificationManager) ProjectContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 matches the fixed id used by showNotification, where each new
        // notification replaces the previous one.
        notificationManager.cancel(1);
    }

}
