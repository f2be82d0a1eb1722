/*
 * Maps an IM SDK message to one of the app's chat message wrappers. The choice depends on the type
 * of its first element. Custom elements are decoded as UTF-8 JSON and then split by their
 * "userAction" value; a failure while decoding gives a generic CustomMessage. Element types with
 * no case here are logged and give null, so callers must check the result.
 */
package app.im.notify;

import android.util.Log;

import app.chat.message.CustomMessage;
import app.chat.message.ChatMessage;
import app.chat.message.FileMessage;
import app.chat.message.ImageMessage;
import app.chat.message.RedEndMessage;
import app.chat.message.RedPackMessage;
import app.chat.message.RedPack;
import app.chat.message.TextMessage;
import app.chat.message.VideoMessage;
import app.chat.message.VoiceMessage;

import com.google.gson.Gson;

import com.alnolin.commonbase.api.LoginManager;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import org.json.JSONObject;

public class MessageParser {

    /**
     * Reads element 0 with no check, so the caller must pass a message with at least one element.
     * Only that first element decides which wrapper is built.
     */
    public static ChatMessage parseMessage(TIMMessage msg) {
        ChatMessage message;
        switch (msg.getElement(0).getType()) {
            case Text:
                message = new TextMessage(msg);
                break;
            case Image:
                message = new ImageMessage(msg);
                break;
            case File:
                message = new FileMessage(msg);
                break;
            case Video:
                message = new VideoMessage(msg);
                break;
            case Sound:
                message = new VoiceMessage(msg);
                break;
            // Face (emoji) elements reuse the text wrapper rather than a wrapper of their own.
            case Face:
                message = new TextMessage(msg);
                break;
            case Custom:
                TIMCustomElem elem = (TIMCustomElem) msg.getElement(0);
                String data = null;
                try {
                    data = new String(elem.getData(), "UTF-8");
                    JSONObject jsonObject = new JSONObject(data);
                    int userAction = jsonObject.getInt("userAction");
                    // The "redpack" object is read before the action is examined. A payload
                    // without it throws and falls into the catch, so even action 8 then becomes a
                    // CustomMessage.
                    JSONObject redpack = jsonObject.getJSONObject("redpack");
                    switch (userAction) {
                        case 8:
                            message = new RedPackMessage(msg);
                            break;
                        case 10:
                        case 11:
                            Gson jsonParser = new Gson();
                            // Gson maps the redpack JSON onto RedPack. For example,
                            // {"userAction":10,"redpack":{"user_id":"42"}} gives a RedEndMessage
                            // when the logged-in user_id is "42", and a CustomMessage for any
                            // other user.
                            RedPack redPacket = jsonParser.fromJson(redpack.toString(), RedPack.class);

                            // 红包属于当前用户时显示为领取完毕的消息
                            if (redPacket != null && redPacket.user_id.equals(LoginManager.getInstance().getString("user_id"))) {
                                message = new RedEndMessage(msg);
                            } else {
                                message = new CustomMessage(msg);
                            }
                            break;

                        default:
                            message = new CustomMessage(msg);
                            break;
                    }
                } catch (Exception e) {
                    // Any failure lands here and gives a CustomMessage rather than null. This
                    // covers invalid JSON, a missing key, a null user_id in the comparison, or an
                    // exception from a wrapper constructor.
                    e.printStackTrace();
                    message = new CustomMessage(msg);
                }
                break;
            default:
                // Every element type without a case is logged and yields null.
                Log.e("Debug-E", "message.getType:   " + msg.getElement(0).getType());
                message = null;
                break;
        }
        return message;
    }

}
