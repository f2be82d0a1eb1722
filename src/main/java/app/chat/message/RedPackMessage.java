/*
 * Renders a chat message whose single custom element carries red-packet JSON as a tappable bubble,
 * and gives the message's preview text. A custom int on the message ext records whether the packet
 * is settled: 1 means settled, any other value means unopened. `showMessage` parses the packet,
 * picks the bubble and icon from that flag, and wires a click. On an unopened packet the click
 * opens `RedPackReceiveDialog`. On a settled one it opens `RedPackDetailDialog` by packet id. When
 * the receive dialog reports result 1, the flag is set to 1 and `MessageEvent` listeners are
 * notified with no message.
 */
package app.chat.message;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chat.adapter.ChatMessageAdapter;
import app.chat.redpack.dialog.RedPackDetailDialog;
import app.chat.redpack.dialog.RedPackReceiveDialog;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.qcloud.presentation.R;
import com.tencent.qcloud.presentation.event.MessageEvent;

import org.json.JSONObject;

public class RedPackMessage extends ChatMessage {

    public RedPackMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatMessageAdapter.ViewHolder viewHolder, Context context) {
        // The view holder is reused across rows, so old bubble content is cleared before anything
        // is added; revoked messages stop here after `checkRevoked` has drawn them.
        clearView(viewHolder);
        if (checkRevoked(viewHolder)) return;
        // Element 0 must be a `TIMCustomElem`; this cast sits outside the try block below.
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        View view = View.inflate(context, R.layout.layout_im_redpack_msg_right, null);
        TextView titleTv=(TextView)view.findViewById(R.id.titleTv);
        LinearLayout rootLayout = view.findViewById(R.id.rootLayout);
        ImageView redIv = view.findViewById(R.id.redIv);
        try{
            // The payload is UTF-8 JSON with the packet object under "redpack"; any parse failure
            // drops to the catch, leaving the inflated view unbound but still added at the end.
            String str = new String(elem.getData(), "UTF-8");
            JSONObject jsonObject = new JSONObject(str);
            JSONObject obj = jsonObject.getJSONObject("redpack");
            // 将红包 JSON 解析为对象
            com.google.gson.Gson parser = new com.google.gson.Gson();
            RedPack redPack = parser.fromJson(obj.toString(), RedPack.class);
            TIMMessageExt messageExt = new TIMMessageExt(message);
            // The flag is read here only to choose the look; a default 0 counts as unopened.
            if(messageExt.getCustomInt()!=1){
                if (message.isSelf()) {
                    viewHolder.rightMessage.setBackgroundResource(R.drawable.bg_bubble_red_rigth_n);
                } else {
                    viewHolder.leftMessage.setBackgroundResource(R.drawable.bg_bubble_red_left_n);
                }
                redIv.setImageResource(R.drawable.icon_red_packe_in);
            }else{
                if (message.isSelf()) {
                    viewHolder.rightMessage.setBackgroundResource(R.drawable.bg_bubble_red_right_y);
                } else {
                    viewHolder.leftMessage.setBackgroundResource(R.drawable.bg_bubble_red_left_y);
                }
                redIv.setImageResource(R.drawable.icon_red_packe_out);
            }
            // The flag is read again at click time instead of reusing the render-time branch, so a
            // packet marked settled after rendering opens the detail view.
            rootLayout.setOnClickListener(v->{
                if(messageExt.getCustomInt()!=1){
                    final RedPackReceiveDialog dialog=new RedPackReceiveDialog(context,redPack);
                    dialog.show();
                    dialog.setCallback((result, redPack1) -> {
                        // Result 0 means the dialog was closed without grabbing, so it is simply
                        // closed.
                        if(result==0){
                            dialog.dismiss();
                        }else if(result==1){
                            TIMMessageExt messageExt1 = new TIMMessageExt(message);
                            messageExt1.setCustomInt(1);
                            MessageEvent.getInstance().onNewMessage(null);
                        }
                    });
                }else{
                    DialogFragment dialog = new RedPackDetailDialog();
                    Bundle bundle = new Bundle();
                    // Only the id is passed, so the detail dialog fetches the grab list itself.
                    bundle.putString("redId", redPack.redpack_id);
                    dialog.setArguments(bundle);
                    dialog.setCancelable(false);
                    if (dialog.isAdded()) {
                        dialog.dismiss();
                    } else {
                        dialog.show(((Activity) context).getFragmentManager(), "");
                    }
                }
            });
            titleTv.setText(redPack.packet_desc);
        }catch (Exception e){
            Log.i("Debug-I","解析错误");
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the bubble always gets a view and a send status.
        getBubbleView(viewHolder).addView(view);
        showStatus(viewHolder);
    }

    @Override
    public String getMessageText() {
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        try {
            String str = new String(elem.getData(), "UTF-8");
            JSONObject jsonObject = new JSONObject(str);
            // Preview text comes from a top-level "msg" field, not from the packet; any failure
            // falls through to an empty string.
            return jsonObject.getString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void release() {

    }
}
