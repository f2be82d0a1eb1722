/*
 * Hosts the shop web page in a WebView inside a fragment, with a navigation bar holding back, home
 * and share buttons. initData builds the home URL from the login token, configures the WebView and
 * routes JavaScript bridge callbacks back to this fragment. The WebViewClient follows each page
 * load, switching the progress bar, the nav buttons and an error layout. The chrome client reports
 * progress and opens the image picker, whose result comes back through onActivityResult. Share
 * data sent by the page through isShare is posted to a Handler, which then shows or hides the
 * share button.
 */
package com.cyrenex.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cyrenex.app.R;
import com.cyrenex.app.ui.MainActivity;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.interf.JSInterface;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.ralrolor.projectframe.FrameConfig;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import app.util.CommonUtils;

import org.json.JSONException;

public class ShopFragment extends BaseFragment implements View.OnClickListener, JSInterface.OnJsListener {
    /**
     * Home URL, set in initData and null before it. Page URLs are compared to it to decide whether
     * to clear history, whether to intercept a load and which host counts as internal.
     */
    private String url;
    protected WebView webView;
    /**
     * Cleared at every page start. While it is false, onPageFinished hides the share button on
     * pages that can go back.
     */
    private boolean rightHidden;
    /**
     * Built by isShare from the page's JSON. onClick reads its detail, imagUrl and url entries for
     * the share popup.
     */
    private ApiResult shareResult;
    // 判断是否为加载出错页面
    private boolean loadError = false;
    /**
     * Shown in place of the WebView when a load fails; tapping it reloads the home URL.
     */
    private EmptyLayout emptyLayout;
    private ValueCallback<Uri> uploadMessage; // 文件选择回调（单个文件）
    /**
     * Held from onShowFileChooser until onActivityResult answers it and clears it.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private int requestCode = 10001;

    private JSInterface jsInterface;
    private View bgView;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            viewHelper.setVisible(R.id.Browser_PB, true);
            viewHelper.setProgress(R.id.Browser_PB, 0);
            rightHidden = false;
            loadError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadError) {// 请求的错误页面
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                viewHelper.setVisible(R.id.Browser_PB, false);
                // After a failed load, the home button is offered only when there is history to
                // leave, and the share button is hidden.
                if (webView.canGoBack()) {
                    viewHelper.setGone(R.id.NavBar_LeftSecond, false);
                    viewHelper.setGone(R.id.NavBar_RightFirst, true);
                } else {
                    viewHelper.setGone(R.id.NavBar_LeftSecond, true);
                }
                webView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                // Both cases offer a refresh button; connectivity only decides which empty-state
                // type is shown.
                if (CommonUtils.isNetworkConnected(getActivity())) {
                    emptyLayout.setTypeAndButton(EmptyLayout.EmptyType.H5_DATA_FAIL, "点击刷新");
                } else {
                    emptyLayout.setTypeAndButton(EmptyLayout.EmptyType.H5_NO_NETWORK, "点击刷新");
                }
            } else {// 请求正确的页面
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                if (view.canGoBack()) {// 能返回就设置可见
                    viewHelper.setGone(R.id.NavBar_LeftSecond, false);
                    viewHelper.setGone(R.id.NavBar_RightFirst, !rightHidden);
                } else {
                    viewHelper.setGone(R.id.NavBar_LeftSecond, true);
                }

                viewHelper.setVisible(R.id.Browser_PB, false);
                webView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                // Reaching the home URL wipes the back stack, so back cannot leave the home page,
                // and hides the home button.
                if (ShopFragment.this.url.equals(url)) {
                    webView.clearHistory(); // 清除WebView的历史记录
                    viewHelper.setGone(R.id.NavBar_LeftSecond, true);
                }
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadError = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The home URL is always reloaded explicitly. Hosts other than the shop's go to an
            // outside app through ACTION_VIEW, and any failure there, such as no app handling the
            // link, is only logged. Same-host links fall through to the default, which lets the
            // WebView load them.
            if (ShopFragment.this.url != null && ShopFragment.this.url.equals(url)) {
                view.loadUrl(url);
                return true;
            } else if (!isShopHost(url)) {
                try {
                    ShopFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress arrives as 0 to 100 and is set against a maximum of 100.
            viewHelper.setMaxProgress(R.id.Browser_PB, newProgress, 100);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that this callback will be answered, which happens
            // in onActivityResult.
            uploadMessageAboveL = filePathCallback;
            CommonUtils.openImagePicker(getActivity(), requestCode);
            return true;
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment. Message 1 shows the share
     * button, 2 hides it, and other values do nothing.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    setRightVisible(true);
                    break;
                case 2:
                    setRightVisible(false);
                    break;
            }
        }

    };

    /**
     * 显示分享按钮
     */
    @Override
    public void isShare(String data) {
        // Non-empty data is parsed as JSON into the result map. A non-null map shows the share
        // button and a null map hides it. Empty data posts message 0.
        if (!TextUtils.isEmpty(data)) {
            shareResult = new ApiResult();
            try {
                shareResult.setResultMap(MapUtils.jsonToMap(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (shareResult.getResultMap() != null) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(2);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void setImg(String img) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (null != uploadMessage) {
            // A cancelled pick or a missing intent yields null.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (null != uploadMessageAboveL) {
            // A null pick is answered with an empty array rather than an array holding null. The
            // callback is then cleared so the next chooser request starts fresh.
            Uri[] uris = new Uri[]{intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData()};
            if (null != uris[0])
                uploadMessageAboveL.onReceiveValue(uris);
            else
                uploadMessageAboveL.onReceiveValue(new Uri[0]);
            uploadMessageAboveL = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.NavBar_LeftFirst) { // 左边第一个----返回
            goBack();
        } else if (v.getId() == R.id.NavBar_LeftSecond) { // 左边第二个----回到首页
            // Loading the home URL also clears history in onPageFinished.
            viewHelper.setGone(R.id.NavBar_LeftSecond, true);
            webView.loadUrl(url);
        } else if (v.getId() == R.id.NavBar_RightFirst) {
            // Does nothing until isShare has produced a parsed map.
            if (shareResult != null && shareResult.getResultMap() != null) {
                ShareManager.getInstance().showSharePopup(
                        (BaseActivity) getActivity(),
                        true,
                        "我在商城发现了一个不错的商品，赶紧来看看",
                        MapUtils.getString(shareResult.getResultMap(),
                                "detail"),
                        MapUtils.getString(shareResult.getResultMap(),
                                "imagUrl"),
                        MapUtils.getString(shareResult.getResultMap(),
                                "url"));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void initView() {
        bgView = viewHelper.findView(R.id.bg_view);
        // Sizes the spacer view to the status bar height so the content below starts under the
        // status bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.getStatusBarHeight(getActivity()));
        bgView.setLayoutParams(layoutParams);
        webView = (WebView) viewHelper.findView(R.id.Browser_WV);
        emptyLayout = (EmptyLayout) viewHelper.findView(R.id.emptyLayout);
        emptyLayout.setOnClickLinsener(() -> webView.loadUrl(url));
        viewHelper.setOnClickListener(R.id.NavBar_LeftFirst, this);
        viewHelper.setOnClickListener(R.id.NavBar_LeftSecond, this);
        viewHelper.setOnClickListener(R.id.NavBar_RightFirst, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop;
    }

    @Override
    protected void initData() {
        // The login token is appended unencoded as the AppToken query value, and the result is
        // loaded only if it is non-empty.
        url = "https://shop.example/#/shop" + "?AppToken=" + LoginManager.getInstance().getToken();
        if (!NumberUtils.isEmpty((CharSequence) url)) {
            if (!url.startsWith("http"))
                url = "http://" + url;
            url = FrameConfig.toServerUrl(url);
            webView.loadUrl(url);
        }

        // The bridge is built on this WebView and then exposed to pages under the name
        // JSInterface.
        jsInterface = new JSInterface(webView);
        WebSettings settings = webView.getSettings();
        // No separator is inserted, so the marker is joined directly to the last token of the
        // default agent.
        settings.setUserAgentString(settings.getUserAgentString() + "ShopClient"); // 在User-Agent中添加自定义内容
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Every load goes to the network, so the page is never served stale from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.addJavascriptInterface(jsInterface, "JSInterface");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        jsInterface.setJsLinsener(this);
        // The cast needs the host activity to be MainActivity, otherwise it throws
        // ClassCastException.
        jsInterface.setActivity((MainActivity) getActivity());
    }

    /**
     * 设置分享按钮显示还是隐藏
     *
     * @param isShow true 是显示
     */
    public void setRightVisible(boolean isShow) {
        if (isShow) {
            viewHelper.setGone(R.id.NavBar_RightFirst, false);
        } else {
            viewHelper.setGone(R.id.NavBar_RightFirst, true);
        }
    }

    @Override
    public void setAPPTitle(String title) {
        viewHelper.setText(R.id.NavBar_Title, title);
    }

    private boolean isShopHost(String target) {
        if (url == null || target == null)
            return false;
        String host = Uri.parse(target).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    private void goBack() {
        if (webView.canGoBack()) {
            // The share button is hidden before going back, and onPageFinished then sets it again
            // for the earlier page.
            viewHelper.setGone(R.id.NavBar_RightFirst, true);
            Log.i("Debug-I", "canGoBack");
            webView.goBack();
        } else {
            // With no history left, the home button is shown instead.
            viewHelper.setGone(R.id.NavBar_LeftSecond, false);
        }
    }


}
