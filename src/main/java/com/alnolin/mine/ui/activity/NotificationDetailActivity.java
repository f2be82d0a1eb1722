/*
 * Shows one message in a web view. The message id arrives as the "intent_string" extra and is used
 * to fetch the detail. On success the response's "title" replaces the placeholder nav title and
 * its "content" is loaded as HTML text. On failure the result is shown as a toast and the screen
 * closes.
 */
package com.alnolin.mine.ui.activity;

import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.CustomWebView;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

public class NotificationDetailActivity extends BaseActivity {

    protected CommonNavBar navBar;

    private CustomWebView webView;

    private String bannerId;

    @Override
    protected int setContentById() {
        return R.layout.activity_web;
    }

    @Override
    protected void initData() {
        // The id is passed on as it is; a missing extra sends null to the request.
        bannerId = getIntent().getStringExtra("intent_string");
        showLoding();
        ApiClient.getInstance().getMessageDetail("bannerDetail", bannerId, data -> ApiClient.getInstance().handleResult(data, isSuccess -> {
            closeLoding();
            if (isSuccess == ResultCode.SUCCESS) {
                navBar.setTitle(MapUtils.getString(data.getResultMap(), "title"));
                // Both the default encoding and the loadDataWithBaseURL encoding are UTF-8, so the
                // content string is read in one consistent encoding.
                webView.getSettings().setDefaultTextEncodingName("UTF-8");
                // A null base URL means the HTML is loaded without a page origin, so relative
                // links in the content have nothing to resolve against.
                webView.loadDataWithBaseURL(null, MapUtils.getString(data.getResultMap(), "content"), "text/html", "UTF-8", null);
            } else {
                ToastUtils.showResult(isSuccess);
                finish();
            }
        }));
    }

    @Override
    protected void initView() {
        webView = (CustomWebView) viewUtils.getView(R.id.Browser_WV);
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        // This placeholder title stays on screen if the request fails before the response title
        // arrives.
        navBar.setTitle("详情");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
    }

    @Override
    public void onClick(View v) {
    }
}
