/*
 * Text-input dialog whose typing is filtered. When Enter is pressed with text, the text goes to an
 * OnInputListener, and then the keyboard is hidden, the field cleared and the dialog closed. Taps
 * on the outer area or on the input panel also close it, and so does the keyboard closing, which
 * is detected on layout changes by comparing the root height with the visible window frame. The
 * stored keyboard height ties that layout listener to dismiss. The header icon is loaded once,
 * from the saved icon_url preference.
 */
package com.alnolin.commonbase.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.ralrolor.projectframe.util.NumberUtils;

public class InputDialog extends Dialog {

    private Context context = null;
    private InputMethodManager inputMethodManager;
    private OnInputListener callback;
    private EditText messageInput;
    private RelativeLayout outsideView;
    private int keyboardHeight = 0;
    private ImageView headIcon;
    /**
     * Returning "" drops the inserted chunk when NumberUtils.isValid rejects it; returning null
     * keeps the input as typed.
     */
    private InputFilter messageFilter = (s, start, end, dest, dstart, dend) -> {
        if (!NumberUtils.isValid(s,true)){
            return "";
        }
        return null;
    };

    public interface OnInputListener {
        void onInput(String msg);
    }

    public InputDialog(Activity context, int dialogSytle) {
        super(context, dialogSytle);
        this.context = context;
        setContentView(R.layout.dialog_input_text);
        messageInput = findViewById(R.id.et_input_message);
        headIcon = findViewById(R.id.headIcon2);
        inputMethodManager = (InputMethodManager) this.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // setOnInputListener must be called before the user presses Enter with text, because
        // callback is used here without a null check.
        messageInput.setOnKeyListener((view, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == EditorInfo.IME_ACTION_DONE) {
                    if (messageInput.getText().toString().length() > 0) {
                        callback.onInput("" + messageInput.getText());
                        inputMethodManager.showSoftInput(messageInput,
                                InputMethodManager.SHOW_FORCED);
                        inputMethodManager.hideSoftInputFromWindow(
                                messageInput.getWindowToken(), 0);
                        messageInput.setText("");// 点击发送按钮后，清空editText的内容
                        this.dismiss();
                    } else {
                        Toast.makeText(context, "输入不能为空!", Toast.LENGTH_LONG)
                                .show();
                    }
                    // Enter is consumed whether or not text was sent. Back closes the dialog but
                    // returns false, so the event is still passed on.
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    this.dismiss();
                }
                return false;
        });
        outsideView = findViewById(R.id.rl_outside_view);
        // Both branches hide the keyboard and close the dialog, so any tap on the outer view has
        // the same effect.
        outsideView.setOnClickListener(v -> {
                if (v.getId() == R.id.rl_inputdlg_view) {
                        inputMethodManager.hideSoftInputFromWindow(
                                messageInput.getWindowToken(), 0);
                        this.dismiss();
                } else {
                        inputMethodManager.hideSoftInputFromWindow(
                                messageInput.getWindowToken(), 0);
                        this.dismiss();
                }
        });
        RelativeLayout inputDialog = findViewById(R.id.rl_inputdlg_view);
        inputDialog.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = getWindow().getDecorView()
                        .getRootView().getHeight();
                //计算contentView的高
                int heightDifference = screenHeight - r.bottom;
                //根据键盘高度变化判断是否打开或关闭状态
                if (heightDifference <= 0 && keyboardHeight > 0) {
                    // A positive difference means the keyboard covers part of the window. When it
                    // falls to 0 or below after being positive, the keyboard has closed, so the
                    // dialog closes too. Example: a root of 1920 with a visible bottom of 1100
                    // gives 820, and a later pass with 1920 gives 0, which dismisses.
                    inputMethodManager.hideSoftInputFromWindow(
                            messageInput.getWindowToken(), 0);
                    this.dismiss();
                }
                // Saved on every layout pass so the next pass can tell whether the keyboard was
                // open before.
                keyboardHeight = heightDifference;
                return;
        });
        inputDialog.setOnClickListener(v -> {
                inputMethodManager.hideSoftInputFromWindow(
                        messageInput.getWindowToken(), 0);
                this.dismiss();
        });
        ImageLoader.loadHeadImage(context, LoginManager.getInstance().getPref("icon_url"),headIcon);
        messageInput.setFilters(new InputFilter[]{messageFilter});
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After the reset, the next showing has to see the keyboard open before a keyboard close
        // can dismiss it.
        keyboardHeight = 0;
    }

    @Override
    public void show() {
        super.show();
    }

    public void setOnInputListener(OnInputListener callback) {
        this.callback = callback;
    }

    public void setIconVisible(boolean visible) {
        if (headIcon != null) {
            // GONE removes the icon's space from the layout, not just its image.
            headIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}
