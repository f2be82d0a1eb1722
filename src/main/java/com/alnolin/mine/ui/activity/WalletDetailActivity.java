/*
 * Shows the wallet transaction log as a pull-to-refresh list. initData builds list parameters with
 * the "walletInfo" data key, the "walletLogs" list key and the "page" page key. It also sets token
 * parameters, a no-data empty state, load-more on and auto load off. It then binds them with a
 * WalletDetailAdapter to the view found in initView. That lookup must run before initData, which
 * uses refreshList.
 */
package com.alnolin.mine.ui.activity;

import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.commonbase.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.WalletDetailAdapter;

public class WalletDetailActivity extends BaseActivity {

    protected UniversalRVWithPullToRefresh refreshList;

    private CommonNavBar navBar;

    @Override
    protected int setContentById() {
        return R.layout.activity_wallet_detail;
    }

    @Override
    protected void initData() {
        UniversalListParams params = new UniversalListParams();
        params.setDataKeys("walletInfo");
        params.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        params.setLoadMore(true);
        params.setPageKey("page");
        params.setListKeys(new CharSequence[]{"walletLogs"});
        // Request parameters come from the current login token through ApiClient.
        params.setRequestParams(ApiClient.getInstance().createTokenTwentyParams());

        params.setUrl("https://api.sample-app.example/app/pay/getWalletLog");
        params.setAutoLoad(false);


        this.refreshList.bindData(params, new WalletDetailAdapter(this));
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setWhiteBarWithLeftIcon(R.drawable.select_common_return_black, "", "明细");
        // The list view id comes from the common base module's resources, not this module's.
        refreshList = (UniversalRVWithPullToRefresh) this.viewUtils.getView(com.alnolin.commonbase.R.id.Common_LV);
    }

    @Override
    public void onClick(View v) {

    }
}
