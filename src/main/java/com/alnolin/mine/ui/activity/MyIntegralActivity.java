/*
 * Shows the user's credit total and a paged log of credit changes, and converts wallet balance or
 * unconverted calories into credits. initData reads the wallet, calorie and credit figures from
 * the map that MyWalletActivity passes under "intent_bean", so those fields are only as current as
 * that map. Each conversion goes through two dialogs: a convert dialog, then a confirmation from
 * DialogHelper. On confirmation the local credit count is raised, the list is rebuilt, and a
 * result with task id "updata_my_wallet" is posted. MyWalletActivity's onDateReceiver matches that
 * id and refetches its wallet data.
 */
package com.alnolin.mine.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.commonbase.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.CreditLogAdapter;
import com.alnolin.mine.dialog.KcalConvertDialog;
import com.alnolin.mine.dialog.MoneyConvertDialog;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;

import app.text.TextBuilder;

import java.util.HashMap;

public class MyIntegralActivity extends BaseActivity {

    public static final String CLASS_NAME = MyIntegralActivity.class.getName();

    /**
     * Map from the wallet screen's wallet-info response; read once in initData and not refreshed
     * afterwards.
     */
    private HashMap<String, Object> intentBean;
    /**
     * Only read as the "money" argument for MoneyConvertDialog, and lowered locally after each
     * money conversion.
     */
    private int walletBalance;//余额
    private int unconvertedCalorie;//卡路里
    private int credits;//积分

    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh pullToRefreshList;
    private UniversalListParams listRequest;

    @Override
    protected int setContentById() {
        return R.layout.activity_my_integral;
    }

    // 加载列表
    public void loadList() {
        // A fresh request object is built on every call, so each confirmed conversion re-runs
        // setup with a new adapter rather than appending to the old list.
        listRequest = new UniversalListParams();
        listRequest.setClassName(CLASS_NAME);
        listRequest.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listRequest.setPaging(true);
        listRequest.setPageKey("page");                                             // 页码
        listRequest.setListKeys(new CharSequence[]{"creditLogs"});                  // 返回列表数据Key
        // pullToRefreshList must already be set by initView, or setup below has nothing to attach
        // to.
        listRequest.setParams(ApiClient.getInstance().createTokenTwentyParams());   // 接口参数
        listRequest.setUrl("https://api.service.example/service/pay/getCreditLogs"); // API方法
        listRequest.setImmediate(false);
        pullToRefreshList.setup(listRequest, new CreditLogAdapter(this));
    }

    @Override
    protected void initData() {
        intentBean = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        // Each figure arrives as a string and is parsed to an int; the three keys must match those
        // the wallet-info response puts in the map.
        walletBalance = NumberUtils.toInt(MapUtils.getString(intentBean, "wallet"));
        unconvertedCalorie = NumberUtils.toInt(MapUtils.getString(intentBean, "unconvertd_calorie"));
        credits = NumberUtils.toInt(MapUtils.getString(intentBean, "credits"));
        // Only the credit total goes into walletTv; balance and calories are kept just as dialog
        // arguments.
        viewUtils.setText(R.id.walletTv, credits + "");
        loadList();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setTitle("积分余额");
        navBar.setType(CommonNavBar.NavBarStyle.CLEAR);
        pullToRefreshList = (UniversalRVWithPullToRefresh) viewUtils.getView(R.id.Common_LV);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.payTv) {
            MoneyConvertDialog payDialog = new MoneyConvertDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("money", walletBalance);
            payDialog.setArguments(bundle);
            payDialog.setCancelable(false);
            if (payDialog.isAdded()) {
                payDialog.dismiss();
            } else {
                payDialog.show(getFragmentManager(), "");
            }
            // data1 is the balance spent and data2 the credits gained. For example, a balance of
            // 500 and data1 of 100 leaves 400 stored here, before the user confirms the second
            // dialog.
            payDialog.setListener((data1, data2) -> {
                walletBalance = walletBalance - data1;
                DialogHelper.getInstance().showIntegralConvertDialog(this, "余额兑换积分", TextBuilder.join(data2, ""), data -> {
                    // Credits rise only after confirmation; for example 30 credits plus data2 of
                    // 10 displays 40.
                    credits = credits + data2;
                    viewUtils.setText(R.id.walletTv, credits + "");
                    loadList();

                    // The task id must stay "updata_my_wallet" exactly, because MyWalletActivity
                    // compares against that string to reload.
                    ApiResult apiResult = new ApiResult();
                    apiResult.setTaskId("updata_my_wallet");
                    BaseContext.instance.post(apiResult);
                });
            });
        } else if (view.getId() == R.id.kcalTv) {//卡路里兑换积分
            KcalConvertDialog kcalDialog = new KcalConvertDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("kcal", unconvertedCalorie);
            kcalDialog.setArguments(bundle);
            kcalDialog.setCancelable(false);
            if (kcalDialog.isAdded()) {
                kcalDialog.dismiss();
            } else {
                kcalDialog.show(getFragmentManager(), "");
            }
            // The calorie path has no amount spent, so unconvertedCalorie is not lowered; only
            // credits change after confirmation.
            kcalDialog.setListener(data2 -> DialogHelper.getInstance().showIntegralConvertDialog(this, "卡路里兑换积分", TextBuilder.join(data2, ""), data -> {
                credits = credits + data2;
                viewUtils.setText(R.id.walletTv, credits + "");
                loadList();

                ApiResult apiResult = new ApiResult();
                apiResult.setTaskId("updata_my_wallet");
                BaseContext.instance.post(apiResult);
            }));
        }
    }
}
