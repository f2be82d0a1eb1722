package com.alnolin.tlive.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.alnolin.tlive.R;

/**
 * Bottom input bar of the live screens: a text field, a danmu switch and a send button. Send (or
 * the keyboard's send key) hands the text and the switch state to the listener, clears the field
 * and closes the bar.
 */
public class TCInputTextMsgDialog extends Dialog {

    public interface OnTextSendListener {
        void onTextSend(String msg, boolean danmuOpen);
    }

    private final EditText messageInput;
    private final CompoundButton danmuSwitch;
    private OnTextSendListener mOnTextSendListener;

    public TCInputTextMsgDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_input_text_msg);
        messageInput = (EditText) findViewById(R.id.et_input_message);
        danmuSwitch = (CompoundButton) findViewById(R.id.barrage_switch);
        findViewById(R.id.confrim_btn).setOnClickListener(v -> send());
        messageInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                send();
                return true;
            }
            return false;
        });
    }

    public void setmOnTextSendListener(OnTextSendListener listener) {
        mOnTextSendListener = listener;
    }

    private void send() {
        String msg = messageInput.getText().toString().trim();
        if (mOnTextSendListener != null) {
            mOnTextSendListener.onTextSend(msg, danmuSwitch.isChecked());
        }
        messageInput.setText("");
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
        dismiss();
    }
}
