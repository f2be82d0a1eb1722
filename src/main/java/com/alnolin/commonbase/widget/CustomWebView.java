/*
 * WebView that enables JavaScript and DOM storage, turns off caching and registers a JSInterface
 * under the name "JSInterface". It reports page, progress, JavaScript and file-chooser events to
 * one WebViewListener. Page loads share state: onPageStarted records the URL and clears hasError,
 * onReceivedError sets it, and onPageFinished reports success or failure from it. File picking has
 * two steps: onShowFileChooser stores the callback and asks the listener to open the photo picker,
 * then the host must pass the picker result to uploadImgFromSysPhotos.
 */
package com.alnolin.commonbase.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnolin.commonbase.interf.JSInterface;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.ralrolor.projectframe.FrameConfig;

/**
 * Web加载视图。
 */
public class CustomWebView extends WebView implements JSInterface.OnJsListener{

    // 上传图片
    private ValueCallback<Uri> uploadMessage;
    // 文件选择回调
    private ValueCallback<Uri[]> valueCallback;
    // JS交互接口
    private JSInterface jsInterface;
    // url地址
    private String startUrl;
    // 是否加载出错
    private boolean hasError = false;
    // 回调
    private WebViewListener listener;


    /**
     * WebView 回调接口
     */
    public interface WebViewListener {
        // 标题的返回
        void onReceivedTitle(WebView view, String title);

        // 传过来的图片
        void setImg(String img);

        // 分享信息
        void setShare(String share);

        // 开始调用
        void onPageStarted(WebView view, String url, Bitmap favicon);

        // 调用成功
        void onPageFinishedSuccess(WebView view, String url);

        // 调用失败
        void onPageFinishedFail(WebView view, String url);

        // 进度条的返回
        void onProgressChanged(WebView view, int newProgress);

        // 调用系统相册选图
        void callSystemPhoto();

        /**
         * Called instead of loading when navigation targets the wallet page, so the host can open
         * its native screen.
         */
        void redirectNative();
    }


    @Override
    public void onResume() {
    }

    public CustomWebView(Context context) {
        super(context);
        init(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 设置当前WebView的信息
     *
     * @param context 上下文
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void init(Context context) {
        // Created first because it is registered with the page, and given this view as its JS
        // listener, further down.
        jsInterface = new JSInterface(this);
        WebSettings webSetting = this.getSettings();
        String userAgent = webSetting.getUserAgentString();
        // The marker is appended directly to the default user agent string, so pages can detect
        // this app by checking for it.
        webSetting.setUserAgentString(userAgent + "DemoApp");
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用WebView的缓存
        webSetting.setAllowFileAccess(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // 注入JS接口
        this.addJavascriptInterface(jsInterface, "JSInterface");
        // 链接加载状态
        this.setWebViewClient(webViewClient);
        // 进度加载状态
        this.setWebChromeClient(webChromeClient);
        // 去掉横向的滚动条
        this.setHorizontalScrollBarEnabled(false);
        // 去掉竖向的滚动条
        this.setVerticalScrollBarEnabled(false);
        // 设置JS回调监听
        jsInterface.setJsLinsener(this);
    }

    @Override
    public void isShare(String share) {
        if (listener != null){
            listener.setShare(share);
        }
    }

    /**
     * 修改webView的头部
     * @param title
     */
    @Override
    public void setAPPTitle(String title) {
        if (listener != null){
            // The page sets the title through JavaScript, so the listener gets a null view here
            // and must not rely on it. The chrome client's own title callback only logs.
            listener.onReceivedTitle(null,title);
        }
    }


    /**
     * 分享出去的图片
     * @param img
     */
    @Override
    public void setImg(String img) {
        if (listener != null){
            listener.setImg(img);
        }
    }

    /**
     * 设置WebViewListener
     *
     * @param activity 上下文
     * @param listener 回调接口
     */
    public void setOnWebViewListener(BaseActivity activity, WebViewListener listener) {
        // JSInterface receives the activity here, and every callback is skipped while listener is
        // null. Call this before pages call back.
        jsInterface.setActivity(activity);
        this.listener = listener;
    }

    /**
     * 获取从系统照片获取图片后,返回上传图片的解析.
     * 单选和多选回调分别处理.
     *
     * @param resultCode
     * @param intent
     */
    public void uploadImgFromSysPhotos(int resultCode, Intent intent) {
        if (uploadMessage != null) {
            // A cancelled pick or a missing intent delivers null to the single-Uri callback.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            // 提交选择的图片
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (valueCallback != null) {
            // For example, RESULT_CANCELED builds {null}. Below, that becomes an empty array
            // instead of being passed on with a null element.
            Uri[] results = new Uri[]{intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData()};
            // 提交选择的图片
            if (results[0] != null) {
                valueCallback.onReceiveValue(results);
            } else {
                valueCallback.onReceiveValue(new Uri[]{});
            }
            // Each callback is answered once and then cleared, so the next file chooser request
            // starts fresh.
            valueCallback = null;
        }
    }


    /**
     * WebView 加载网页的Client
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("onPageStarted", "onPageStarted" + url);
            super.onPageStarted(view, url, favicon);
            // 网页开始时先清除报错状态
            startUrl = url;
            hasError = false;
            if (listener != null) {
                listener.onPageStarted(view, url, favicon);
            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("onPageFinished", "onPageFinished" + url);
            super.onPageFinished(view, url);
            // Failure means at least one error arrived since the last onPageStarted reset the
            // flag.
            if (hasError) {
                if (listener != null) {
                    listener.onPageFinishedFail(view, url);
                }
            } else {
                if (listener != null) {
                    listener.onPageFinishedSuccess(view, url);
                }
            }
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("onReceivedError", "onReceivedError" + errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
            hasError = true;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("shouldOverride", "shouldOverrideUrlLoading" + url);
            // 钱包页面跳转到原生界面
            if (url != null && url.equals(FrameConfig.toServerUrl("https://h5.example/#/mine/wallet"))) {
                if (listener != null) {
                    listener.redirectNative();
                }
            } else {
                // A link back to the URL of the current load is loaded directly with loadUrl and
                // consumed. Any other URL gets the default result.
                if (startUrl != null && startUrl.equals(url)) {
                    view.loadUrl(url);
                } else return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }
    };


    /**
     * 进度回调
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.e("onProgressChanged", "onProgressChanged" + newProgress);
            super.onProgressChanged(view, newProgress);
            // 通知加载进度
            if (listener != null) {
                listener.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {


            Log.e("onReceivedTitle", "onReceivedTitle" + title);
            super.onReceivedTitle(view, title);


        }


        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            Log.e("onShowFileChooser", "onShowFileChooser");
            // Kept until uploadImgFromSysPhotos answers it. Returning true tells the WebView the
            // app will deliver the result; with no listener, nothing opens the picker and the
            // callback waits.
            valueCallback = filePathCallback;
            if (listener != null) {
                listener.callSystemPhoto();
            }
            return true;
        }
    };
}
