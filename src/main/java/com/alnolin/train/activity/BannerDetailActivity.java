/*
 * Shows the detail of one banner. It reads a banner id from the launching intent, asks the API
 * client for that banner's detail, and renders the returned HTML content in a WebView. The result
 * callback writes into the WebView that initView looks up. On any non-success result code the
 * activity shows the code as a toast and closes.
 */
package com.alnolin.train.activity;

import android.view.View;
import android.webkit.WebView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.train.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

public class BannerDetailActivity extends BaseActivity {


    private WebView webView;
    private String bannerId;
    protected CommonNavBar navBar;

    @Override
    protected void initData() {
        // Holds null if the intent carries no extra under this key, and is passed to the request
        // unchanged.
        bannerId = getIntent().getStringExtra("intent_string");

        showLoding();
        // The loading indicator is closed inside the result handler on both branches, so every
        // handled result dismisses it.
        ApiClient.getInstance().getTrainBannerDetail("bannerDetail",bannerId, result ->
                ApiClient.getInstance().handleResult(result, (rc) -> {
                    closeLoding();
                    if(rc==ResultCode.SUCCESS){
                        webView.getSettings().setDefaultTextEncodingName("UTF-8");
                        // With a null base URL and no history URL, the content string from the
                        // result map is loaded as inline HTML.
                        webView.loadDataWithBaseURL(null, MapUtils.getString(result.getResultMap(),"content"), "text/html", "UTF-8", null);
                    }else {
                        ToastUtils.showResult(rc);
                        finish();
                    }

                }));

    }

    @Override
    protected void initView() {
        webView = viewUtils.getView(R.id.Browser_WV);
        navBar = viewUtils.getView(R.id.NavBar);

        navBar.setTitle("详情");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_web;
    }

    @Override
    public void onClick(View view) {

    }


}
