/*
 * Offers a reward from a bottom popup and turns the chosen amount into a reward order, paid by the
 * method picked in a follow-up dialog. The four fixed buttons go through setPopPay and the custom
 * button through RewardDialog. Both paths end in issueRedpack, which sends the order with the
 * stored userId and groupId, then either closes the popup or hands the order to PayManager. The
 * activity passed in supplies the fragment manager for the dialogs, and it must be a BaseActivity
 * for payment to start.
 */
package com.alnolin.tlive.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import app.chat.redpack.dialog.RewardDialog;
import app.chat.redpack.dialog.RewardPayDialog;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.PayManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.tlive.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.ToastUtils;
import com.alnolin.commonbase.support.BasePopupWindow;

public class RewardPopWindow implements View.OnClickListener
{
    private String             userId;
    private String             groupId;
    private String             headUrl;
    private String             name;
    private PopClickListening  listening;
    private Activity           activity;
    private BasePopupWindow  customPopupWindow;


    /**
     * The popup view is built with the application-wide BaseContext.instance. The activity is kept
     * for the dialogs, the loading indicator and payment. All five amount buttons report to this
     * object's onClick.
     */
    public RewardPopWindow(Activity activity, String userId,String groupId,String headUrl,String name)
    {
        customPopupWindow = new BasePopupWindow(BaseContext.instance, R.layout.pop_reward);
        customPopupWindow.setAnimationStyle(R.style.PopUpWindowTheme);
        customPopupWindow.getHolder().setOnClickListener(R.id.rewald3, this);
        customPopupWindow.getHolder().setOnClickListener(R.id.rewald5, this);
        customPopupWindow.getHolder().setOnClickListener(R.id.rewald8, this);
        customPopupWindow.getHolder().setOnClickListener(R.id.rewald10, this);
        customPopupWindow.getHolder().setOnClickListener(R.id.rewaldOther, this);
        this.activity = activity;
        this.userId=userId;
        this.groupId=groupId;
        this.headUrl=headUrl;
        this.name=name;
    }

    /**
     * Dismisses only a popup that is still showing, so the success paths can call it without
     * checking state first.
     */
    private void dissMiss()
    {
        if (customPopupWindow != null && customPopupWindow.isShowing())
        {
            customPopupWindow.dismiss();
        }
    }

    public interface PopClickListening
    {
        void onClick(int num);
    }

    public void showShareDialog(View view)
    {
        customPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.rewald3)
        {
            // Each fixed button passes two values: the label shown in the pay dialog and the
            // amount sent with the order. The second is always 100 times the first; for example,
            // "3" is shown and "300" is requested.
            setPopPay("3","300");
        }
        else if (v.getId() == R.id.rewald5)
        {
            setPopPay("5","500");
        }
        else if (v.getId() == R.id.rewald8)
        {
            setPopPay("8","800");
        }
        else if (v.getId() == R.id.rewald10)
        {
            setPopPay("10","1000");
        }
        else if (v.getId() == R.id.rewaldOther)
        {
            RewardDialog d = new RewardDialog();
            Bundle bundle = new Bundle();
            bundle.putString("head", headUrl);
            bundle.putString("name", name);
            d.setArguments(bundle);
            // The custom dialog reports both the pay type and the amount. They are turned into
            // strings and sent as they are, without the scaling used by the fixed buttons.
            d.setCallback((type, money) -> {
                Log.i("Debug-I","type "+type+"  "+money);
                issueRedpack(""+type, ""+money);
            });
            d.setCancelable(false);
            if(d.isAdded())
                d.dismiss();
            else
                d.show(activity.getFragmentManager(), "");
        }


    }

    /**
     * Opens the pay dialog titled with the recipient's name and labelled with m. Only money, not
     * the label, is sent to issueRedpack when the dialog reports its pay type.
     */
    public void setPopPay(String m,String money){
        RewardPayDialog e = new RewardPayDialog();
        Bundle bundle = new Bundle();
        bundle.putString("name", "给" + name + "打赏");
        bundle.putString("money", m);
        e.setArguments(bundle);
        e.setCallback(type -> {
            issueRedpack(""+type, money);
        });
        e.setCancelable(false);
        if(e.isAdded())
            e.dismiss();
        else
            e.show(activity.getFragmentManager(), "");
    }

    /**
     * A payType of "0" completes as soon as the order is accepted and closes the popup. "1" pays
     * through WeChat, and any other value pays through Alipay, using the order returned by the
     * request. The loading indicator closes before either branch, and on any failure the popup
     * stays open while an error toast is shown.
     */
    public void issueRedpack(String payType,String money)
    {
        DialogHelper.getInstance().showLoadingDialog(activity);
        ApiClient.getInstance().issueRedpack("issueRedpack", 3, payType, money, userId, groupId, 0, 0,"", order ->
                ApiClient.getInstance().handleResult(order, result ->
                {
                    DialogHelper.getInstance().dismissDialog();
                    if (result == ResultCode.SUCCESS)
                    {
                        if("0".equals(payType))
                           {
                               dissMiss();
                           }
                        else
                        {
                            PayManager.getInstance().payByResult((BaseActivity) activity, "1".equals(payType)? PayManager.PayType.WECHAT : PayManager.PayType.ALI, order, payResult ->
                            {
                                if(payResult == ResultCode.SUCCESS)
                                {
                                    dissMiss();
                                }
                                else
                                {
                                    ToastUtils.showError(payResult);
                                }
                            });
                        }
                    }
                    else
                    {
                        ToastUtils.showError(result);
                    }
                }));
    }
}
