/*
 * Renders a group red pack message. It hides the normal left and right bubbles and inflates a
 * dedicated layout into the custom view. That layout is filled from JSON carried in the custom
 * data of the message's first element. The JSON's "redpack" object is mapped to RedPack with Gson,
 * and its id opens a detail dialog on tap. The "nickName" field fills the user name text.
 */
package app.chat.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.chat.adapter.ChatMessageAdapter.ViewHolder;
import app.chat.redpack.dialog.RedPackDetailDialog;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.R;

import com.google.gson.Gson;

import org.json.JSONObject;

public class RedEndMessage extends ChatMessage {
    public RedEndMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        Log.i("Debug-I", "showMessage");
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.customView.setVisibility(View.VISIBLE);
        View v = View.inflate(context, R.layout.layout_group_red_end_message, null);
        viewHolder.customView.addView(v);
        // Element 0 must be a TIMCustomElem. Any other element type throws here, outside the try
        // block.
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        byte[] userData = elem.getData();
        // With missing or empty data, the inflated layout keeps its default texts and gets no
        // click handler.
        if (userData == null || userData.length == 0) {
            Log.i("Debug-I", "userData == null");
        } else {
            try {
                String data = new String(userData, "UTF-8");
                JSONObject jsonObject = new JSONObject(data);
                // getInt, getJSONObject and getString throw when a key is absent. The catch below
                // only logs it, so the views set later, such as the nickname, stay unset.
                int userAction = jsonObject.getInt("userAction");

                JSONObject redpackJson = jsonObject.getJSONObject("redpack");
                final RedPack redpack = new Gson().fromJson(redpackJson.toString(), RedPack.class);
                TextView userNameTv = v.findViewById(R.id.userNameTv);

                TextView redEndTv = v.findViewById(R.id.redEnd);
                // Only a userAction of exactly 10 shows the redEnd text; any other value hides it.
                redEndTv.setVisibility(userAction == 10 ? View.VISIBLE : View.GONE);//抢完了
                v.findViewById(R.id.clickRed).setOnClickListener(view -> {
                    RedPackDetailDialog dialog = new RedPackDetailDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("redId", redpack.redpack_id);
                    dialog.setArguments(bundle);
                    // Not cancelable, so back presses and outside taps do not dismiss the detail
                    // dialog.
                    dialog.setCancelable(false);
                    if (dialog.isAdded()) {
                        dialog.dismiss();
                    } else {
                        dialog.show(((Activity) context).getFragmentManager(), "");
                    }
                });
                userNameTv.setText(jsonObject.getString("nickName"));
            } catch (Exception e) {
                Log.i("Debug-I", "Exception   " + e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {

    }
}
