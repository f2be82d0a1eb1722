/*
 * Chat input bar that turns taps, typing and a press-and-hold into calls on a ChatView. A single
 * InputMode decides which of the text field, voice panel and more panel are visible and whether
 * the soft keyboard is up. setInputMode is the only place that changes the mode, and
 * updateSendButton swaps the send and add buttons to match. Typing sends throttled typing notices,
 * and the voice panel maps touch gestures to starting, ending or cancelling a voice message. The
 * video button goes through a headless fragment that receives the camera result.
 */
package com.jw.im.wiget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.presentation.R;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;
import com.ralrolor.projectframe.util.FileUtils;

import java.io.File;

/**
 * The chat input panel: text with a send button, hold-to-talk voice, and a "more" panel (picture,
 * camera, file, video; red pack and live are hidden until a subclass shows them). Every action is
 * handed to the ChatView.
 */
public class ChatInput extends LinearLayout implements TextWatcher, View.OnClickListener {

    /**
     * Which part of the panel is open; NONE means the extra panels are closed and the keyboard is
     * hidden.
     */
    public enum InputMode {
        TEXT,
        VOICE,
        MORE,
        NONE
    }

    /** Typing notices are sent at most this often (ms). */
    private static final long TYPING_INTERVAL = 5000;
    /** A finger moved this far up (px) cancels the voice message. */
    private static final int CANCEL_DISTANCE = 150;

    protected ChatView chatView;
    protected final EditText editText;
    protected final View btnSend;
    protected final View btnAdd;
    protected final View btnVoice;
    protected final TextView voicePanel;
    protected final View morePanel;
    protected final View btnRed;
    protected final View btnLive;
    /**
     * Starts as NONE, so the panel opens collapsed.
     */
    private InputMode inputMode = InputMode.NONE;
    /**
     * Time of the last typing notice, in ms since the epoch. 0 means none has been sent yet, so
     * the first non-empty change sends one.
     */
    private long lastTyping;
    /**
     * Updated while the finger moves; at release it decides whether the voice message is ended or
     * cancelled.
     */
    private boolean voiceCanceled;

    public ChatInput(Context context) {
        this(context, null);
    }

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.chat_input, this);
        editText = findViewById(R.id.chat_input_text);
        btnSend = findViewById(R.id.chat_input_send);
        btnAdd = findViewById(R.id.chat_input_add);
        btnVoice = findViewById(R.id.chat_input_voice);
        voicePanel = findViewById(R.id.chat_input_voice_panel);
        morePanel = findViewById(R.id.chat_input_more);
        btnRed = findViewById(R.id.chat_input_red);
        btnLive = findViewById(R.id.chat_input_live);
        editText.addTextChangedListener(this);
        // Focusing the field, for example by tapping it, switches to TEXT, which closes the more
        // and voice panels.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setInputMode(InputMode.TEXT);
            }
        });
        // One listener handles every button. Red and live are wired too, so a subclass only has to
        // make them visible.
        for (int id : new int[]{R.id.chat_input_send, R.id.chat_input_add, R.id.chat_input_voice,
                R.id.chat_input_image, R.id.chat_input_photo, R.id.chat_input_file, R.id.chat_input_video,
                R.id.chat_input_red, R.id.chat_input_live}) {
            findViewById(id).setOnClickListener(this);
        }
        voicePanel.setOnTouchListener(this::onVoiceTouch);
        // Sets the initial button state before any text exists: add visible, send hidden.
        updateSendButton();
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /** Empties the input and closes the panels. */
    public void reset() {
        // Clearing the text runs onTextChanged, which hides send again; no typing notice goes out
        // for empty text.
        editText.setText("");
        setInputMode(InputMode.NONE);
    }

    public void setInputMode(InputMode mode) {
        inputMode = mode;
        // Only MORE shows the more panel, and only VOICE shows the voice panel and hides the text
        // field. TEXT and NONE differ only in keyboard and focus.
        morePanel.setVisibility(mode == InputMode.MORE ? VISIBLE : GONE);
        voicePanel.setVisibility(mode == InputMode.VOICE ? VISIBLE : GONE);
        editText.setVisibility(mode == InputMode.VOICE ? GONE : VISIBLE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mode == InputMode.TEXT) {
            // The keyboard is shown only if the field actually took focus.
            if (imm != null && editText.requestFocus()) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
            // With focus dropped, a later tap on the field fires the focus listener again and
            // reopens TEXT mode.
            editText.clearFocus();
        }
        // Refreshed here because entering or leaving VOICE changes whether send may show.
        updateSendButton();
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    private void updateSendButton() {
        // Send replaces add only when there is text and the mode is not VOICE. In VOICE the add
        // button shows even though the typed text is kept.
        boolean hasText = editText.getText().length() > 0 && inputMode != InputMode.VOICE;
        btnSend.setVisibility(hasText ? VISIBLE : GONE);
        btnAdd.setVisibility(hasText ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Without a ChatView every button is ignored, including the panel toggles.
        if (chatView == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.chat_input_send) {
            // Text that is only whitespace is not sent, and it stays in the field.
            if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                chatView.sendText();
            }
        } else if (id == R.id.chat_input_add) {
            // Add toggles the more panel; from TEXT or VOICE it opens MORE.
            setInputMode(inputMode == InputMode.MORE ? InputMode.NONE : InputMode.MORE);
        } else if (id == R.id.chat_input_voice) {
            // The voice button toggles between VOICE and TEXT, so leaving voice mode brings the
            // keyboard up.
            setInputMode(inputMode == InputMode.VOICE ? InputMode.TEXT : InputMode.VOICE);
        } else if (id == R.id.chat_input_image) {
            chatView.sendImage();
        } else if (id == R.id.chat_input_photo) {
            chatView.sendPhoto();
        } else if (id == R.id.chat_input_file) {
            chatView.sendFile();
        } else if (id == R.id.chat_input_video) {
            onVideoClick();
        } else if (id == R.id.chat_input_red) {
            chatView.sendRed();
        } else if (id == R.id.chat_input_live) {
            chatView.live();
        }
    }

    /** Records a video with the camera app and sends it (subclasses may pick one instead). */
    protected void onVideoClick() {
        // The capture fragment needs a FragmentActivity as its host; in any other context the tap
        // does nothing.
        if (getContext() instanceof FragmentActivity) {
            VideoCaptureFragment.start((FragmentActivity) getContext(), this);
        }
    }

    private boolean onVoiceTouch(View v, MotionEvent event) {
        if (chatView == null) {
            return false;
        }
        // Gesture flow: DOWN starts recording, MOVE tracks whether the finger is in the cancel
        // zone, UP ends or cancels by that flag, and CANCEL always cancels.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!hasAudioPermission()) {
                    // Returning false on DOWN means the view gets no further events of this
                    // gesture, so no recording starts. Once permission is granted, the user has to
                    // press again.
                    return false;
                }
                voiceCanceled = false;
                voicePanel.setText("松开 结束");
                chatView.startSendVoice();
                return true;
            case MotionEvent.ACTION_MOVE:
                // getY is relative to the panel's top, so negative values lie above it. Example: y
                // = -200 is past -150 and marks cancel; moving back to y = -100 clears the flag.
                voiceCanceled = event.getY() < -CANCEL_DISTANCE;
                voicePanel.setText(voiceCanceled ? "松开手指，取消发送" : "松开 结束");
                return true;
            case MotionEvent.ACTION_UP:
                voicePanel.setText("按住 说话");
                if (voiceCanceled) {
                    chatView.cancelSendVoice();
                } else {
                    chatView.endSendVoice();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                voicePanel.setText("按住 说话");
                chatView.cancelSendVoice();
                return true;
            default:
                return false;
        }
    }

    private boolean hasAudioPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (getContext() instanceof Activity) {
            // The permission is requested only when the context is an Activity, with request code
            // 100. The current press still gets false.
            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, 100);
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSendButton();
        long now = System.currentTimeMillis();
        // Notices go out at most once per interval while the text is not empty. Example: after a
        // notice at time T, changes at T+3000 and T+5000 send nothing and a change at T+5001 sends
        // one, because the gap must exceed 5000.
        if (chatView != null && s.length() > 0 && now - lastTyping > TYPING_INTERVAL) {
            lastTyping = now;
            chatView.sending();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Headless fragment that runs the camera app for a video (the result comes back to a fragment,
     * not to the view) and hands the file to the input's ChatView.
     */
    public static class VideoCaptureFragment extends Fragment {
        private static final String TAG = "chat_video_capture";
        private static final int REQUEST_VIDEO = 700;
        private ChatInput input;
        private String path;

        static void start(FragmentActivity activity, ChatInput input) {
            // Reuses a fragment already added under the tag, so repeated taps do not stack
            // fragments.
            VideoCaptureFragment fragment = (VideoCaptureFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new VideoCaptureFragment();
                // commitNow attaches the fragment at once, which capture needs because it calls
                // getActivity and startActivityForResult right away.
                activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
            }
            // input is set on every start; only path is kept across recreation.
            fragment.input = input;
            fragment.capture();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                // The activity may be recreated while the camera app is open. Restoring path lets
                // the result still find the file.
                path = savedInstanceState.getString("path");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("path", path);
        }

        private void capture() {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // With no app that can record video, the tap does nothing.
            if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                return;
            }
            File file = FileUtils.createTempFile("video", "VID_" + System.currentTimeMillis() + ".mp4");
            if (file == null) {
                return;
            }
            path = file.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            // Limits the recording to 10 seconds, the unit the platform defines for this extra.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
            startActivityForResult(intent, REQUEST_VIDEO);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Sends only for this request code with RESULT_OK, a non-empty file (length is 0 when
            // the file is missing) and an input that has a ChatView.
            if (requestCode == REQUEST_VIDEO && resultCode == Activity.RESULT_OK && path != null
                    && new File(path).length() > 0 && input != null && input.chatView != null) {
                input.chatView.sendVideo(path);
            }
        }
    }
}
