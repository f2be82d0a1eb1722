/*
 * Modal dialog asking the user to accept or reject the user agreement and privacy policy. The
 * reject and submit buttons report false or true to the AgreementListener passed to the
 * constructor. The dialog does not dismiss itself, so the listener must close it. Two text links
 * open BrowserActivity on the agreement pages.
 */
package com.cyrenex.app.protocol;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.CommonUtils;

import com.cyrenex.app.R;
import com.alnolin.commonbase.ui.activity.BrowserActivity;

public class ProtocolDialog extends Dialog {

    private TextView submitView;
    private AgreementListener listener;

    public ProtocolDialog(Context context, AgreementListener listener1) {
        super(context, R.style.BaseDialog);
        this.listener = listener1;
        setContentView(R.layout.dialog_protocol);
        getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        // With both turned off, neither an outside tap nor the back key closes the dialog, so the
        // user has to answer through the buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width is the screen width minus 77.4dp converted to pixels, e.g. 1080px at density 3
        // gives about 1080 - 232 = 848px.
        layoutParams.width =
                context.getResources().getDisplayMetrics().widthPixels - CommonUtils.dpToPx(context, 77.4F);

        submitView = (TextView) findViewById(R.id.submitTv);

        findViewById(R.id.rejectTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDecision(false);
            }
        });

        submitView.setOnClickListener(v -> listener.onDecision(true));

        findViewById(R.id.dealTv).setOnClickListener(v -> {
            //用户协议
            context.startActivity(
                    new Intent(context, BrowserActivity.class).putExtra("intent_string",
                            "http://wx.company.example/useragreement.html")
                            .putExtra("intent_int", "用户协议")
            );
        });

        findViewById(R.id.privacyTv)
                .setOnClickListener(v -> context.startActivity(new Intent(context, BrowserActivity.class)
                        .putExtra("intent_string",
                                "http://wx.company.example/privacyagreement.html")
                        .putExtra("intent_int", "隐私政策")
                ));
    }

    public interface AgreementListener {
        void onDecision(boolean agree);
    }
}
