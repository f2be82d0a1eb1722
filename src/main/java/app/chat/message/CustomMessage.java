package app.chat.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.chat.adapter.ChatMessageAdapter;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A custom-element message that is not a red pack: the typing notice, or a group notice (member
 * joined or left, red pack taken ...). The payload is UTF-8 JSON with "userAction"; a notice may
 * carry its text in "msg" and the user's name in "nickName".
 */
public class CustomMessage extends ChatMessage {

    public enum CustomType {
        /** The peer is typing (sent online, never stored). */
        TYPING,
        /** Anything else: shown as a notice line. */
        INVALID
    }

    /** userAction of the typing notice. */
    static final int ACTION_TYPING = 14;

    private CustomType type = CustomType.INVALID;
    private String notice = "";

    public CustomMessage(TIMMessage message) {
        this.message = message;
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        byte[] data = elem.getData();
        try {
            JSONObject json = new JSONObject(new String(data == null ? new byte[0] : data, StandardCharsets.UTF_8));
            int action = json.optInt("userAction", -1);
            if (action == ACTION_TYPING) {
                type = CustomType.TYPING;
            } else {
                notice = noticeText(action, json);
            }
        } catch (JSONException e) {
            notice = elem.getDesc() == null ? "" : elem.getDesc();
        }
    }

    /** A new notice of the given type (only TYPING is ever sent by the app). */
    public CustomMessage(CustomType type) {
        this.type = type;
        message = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        JSONObject json = new JSONObject();
        try {
            json.put("userAction", type == CustomType.TYPING ? ACTION_TYPING : -1);
        } catch (JSONException ignored) {
        }
        elem.setData(json.toString().getBytes(StandardCharsets.UTF_8));
        elem.setDesc("");
        message.addElement(elem);
    }

    private static String noticeText(int action, JSONObject json) {
        String msg = json.optString("msg");
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        String name = json.optString("nickName");
        switch (action) {
            case 22:
                return name + " 加入了群聊";
            case 23:
                return name + " 退出了群聊";
            case 10:
                return name + " 领取了红包，红包已被领完";
            case 11:
                return name + " 领取了红包";
            default:
                return "";
        }
    }

    public CustomType getCustomType() {
        return type;
    }

    @Override
    public void showMessage(ChatMessageAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        if (TextUtils.isEmpty(notice)) {
            viewHolder.systemMessage.setVisibility(View.GONE);
        } else {
            viewHolder.systemMessage.setVisibility(View.VISIBLE);
            viewHolder.systemMessage.setText(notice);
        }
    }

    @Override
    public String getMessageText() {
        return notice;
    }
}
