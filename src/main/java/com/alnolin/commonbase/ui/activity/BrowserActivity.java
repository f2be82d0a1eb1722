/*
 * Shows a web page inside the app with a navigation bar. initView wires the bar, the CustomWebView
 * and the empty-state layout; initData then reads the URL and an optional fixed title from the
 * intent and loads the page. Web view callbacks switch the progress bar and the close and share
 * buttons, and swap in the empty layout on failure. Share JSON and image URLs sent from the page
 * reach the UI through SafeHandler messages, and a finished load of the wallet URL is replaced by
 * the native wallet screen.
 */
package com.alnolin.commonbase.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import app.util.CommonUtils;

import com.bumptech.glide.Glide;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.CustomWebView;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.ralrolor.projectframe.FrameConfig;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.FileUtils;
import com.ralrolor.projectframe.util.MapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * 浏览器
 */
public class BrowserActivity extends BaseActivity
    implements CustomWebView.WebViewListener, CommonNavBar.OnNavBarClickListener {
  protected CustomWebView webView;
  protected CommonNavBar navBar;
  private String url;
  /**
   * Page title given by the caller ("intent_int"); when set, it is kept instead of the page's own.
   */
  private String fixedTitle;
  /**
   * True once share JSON for the current page has been parsed; reset in onPageStarted and read in
   * onPageFinishedSuccess.
   */
  private boolean isShare;
  private ApiResult libEntity;
  private EmptyLayout emptyLayout;
  private int OPENGALLERY_CODE = 10001;

  /**
   * Holds the activity only weakly, so queued messages do not keep a finished activity alive, and
   * drops messages once it is gone. Codes: 1 shows and 2 hides the share button, 4 shows a
   * cancelable loading dialog, 5 closes it, and 3 closes it and shows the bitmap in obj with a
   * save action.
   */
  private static class SafeHandler extends Handler {
    public SafeHandler(BrowserActivity a) {
      activityRef = new WeakReference<>(a);
    }

    private WeakReference<BrowserActivity> activityRef;

    @Override public void handleMessage(Message msg) {
      BrowserActivity activity = activityRef.get();
      if (activity != null) {
        switch (msg.what) {
          case 1:
            activity.updataShare(true);
            break;
          case 2:
            activity.updataShare(false);
            break;
          case 3:
            activity.closeLoding();
            final Bitmap bitmap = (Bitmap) msg.obj;
            DialogHelper.getInstance()
                .showImageDialog(activity, "", false, bitmap,
                    action -> activity.saveBitmap(bitmap));
            break;
          case 4:
            DialogHelper.getInstance().showLoadingDialog(activity, true);
            break;
          case 5:
            activity.closeLoding();
            break;
        }
      }
    }
  }

  private SafeHandler mSafeHandler = new SafeHandler(this);

  @Override public void onNavBarClick(final CommonNavBar.NavBarButton button) {
    // LEFT_FIRST steps back through history, LEFT_SECOND closes the whole browser at once, and
    // RIGHT_FIRST shares only after share data has been parsed.
    if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
      onBack();
    } else if (button == CommonNavBar.NavBarButton.LEFT_SECOND) {
      webView.destroy();
      CommonUtils.hideKeyboard(this);
      finish();
    } else if (button == CommonNavBar.NavBarButton.RIGHT_FIRST) {
      if (libEntity != null && libEntity.getResultMap() != null) {
        ShareManager.getInstance()
            .showSharePopup(this, true, "我在商城发现了一个不错的商品，赶紧来看看",
                MapUtils.getString(libEntity.getResultMap(), "detail"),
                MapUtils.getString(libEntity.getResultMap(), "imagUrl"),
                MapUtils.getString(libEntity.getResultMap(), "url"));
      }
    } else if (button == CommonNavBar.NavBarButton.RIGHT_TEXT) {
    }
  }

  @Override public void setShare(String str) {
    // An empty string sends message 0, which SafeHandler has no case for, so nothing changes on
    // screen. If jsonToMap throws, setResultMap is skipped and the null check below decides.
    if (!TextUtils.isEmpty(str)) {
      libEntity = new ApiResult();
      try {
        libEntity.setResultMap(MapUtils.jsonToMap(str));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      if (libEntity.getResultMap() != null) {
        isShare = true;
        mSafeHandler.sendEmptyMessage(1);
      } else {
        // 不显示分享按钮，
        mSafeHandler.sendEmptyMessage(2);
      }
    } else {
      mSafeHandler.sendEmptyMessage(0);
    }
  }

  @Override protected int setContentById() {
    return R.layout.activity_browser;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    webView.destroy();
  }

  @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
    viewUtils.setVisible(R.id.Browser_PB, true);
    viewUtils.setVisible(R.id.Browser_PB, true);
    // Resetting here stops one page's share state from carrying into the next page; setShare must
    // run again for the new page.
    isShare = false;
    navBar.getViewHolder().setVisible(R.id.NavBar_RightText, false);
  }

  @Override public void onClick(View v) {

  }

  /**
   * The bar's maximum is 100, so a progress of 45 shows as 45 percent; the update is posted to the
   * UI thread.
   */
  @Override public void onProgressChanged(WebView view, final int progress) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        viewUtils.setMaxProgress(R.id.Browser_PB, progress, 100);
      }
    });
  }

  @Override public void onReceivedTitle(WebView view, final String title) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        if (TextUtils.isEmpty(fixedTitle)) {
          navBar.setTitle(title);
        }
      }
    });
  }

  /**
   * 页面加载失败
   */
  @Override public void onPageFinishedFail(WebView view, String url) {
    viewUtils.setVisible(R.id.Browser_PB, false);

    // The close button is offered only when there is history to skip; the share button is hidden
    // after a failure.
    if (webView.canGoBack()) {
      navBar.getViewHolder().setGone(R.id.NavBar_LeftSecond, false);
      navBar.getViewHolder().setGone(R.id.NavBar_RightFirst, true);
    }

    webView.setVisibility(View.GONE);
    emptyLayout.setVisibility(View.VISIBLE);
    if (CommonUtils.isNetworkConnected(this)) {
      emptyLayout.setTypeAndButton(EmptyLayout.EmptyType.H5_DATA_FAIL, "点击刷新");
    } else {
      emptyLayout.setTypeAndButton(EmptyLayout.EmptyType.H5_NO_NETWORK, "点击刷新");
    }
  }

  @Override
  public void onPageFinishedSuccess(WebView view, String url) {
    // Compared in its toServerUrl form, the same mapping initData applies before loading; on a
    // match, loading stops and the native wallet opens instead.
    if (url != null && url.equals(FrameConfig.toServerUrl("https://wx.mall.example/#/mine/wallet"))) {
      view.stopLoading();
      redirectNative();
      return;
    }
    viewUtils.setVisible(R.id.Browser_PB, false);
    Log.i("Debug-I", "url2 :" + url);
    // With history, the share button follows isShare; on the first page it is left to the
    // SafeHandler messages sent by setShare.
    if (view.canGoBack()) {
      navBar.getViewHolder().setGone(R.id.NavBar_LeftSecond, false);
      //设置右侧按钮
      navBar.getViewHolder().setGone(R.id.NavBar_RightFirst, !isShare);
    }

    if (url != null) {
      navBar.getViewHolder().setVisible(R.id.NavBar_RightText, false);
    }

    webView.setVisibility(View.VISIBLE);
    emptyLayout.setVisibility(View.GONE);
  }

  @Override protected void initData() {

    url = getIntent().getStringExtra("intent_string");
    fixedTitle = getIntent().getStringExtra("intent_int");
    if (!TextUtils.isEmpty(fixedTitle)) {
      navBar.setTitle(fixedTitle);
    }
    Log.i("Debug-I", "url :" + url);
    if (!TextUtils.isEmpty(url)) {
      if (!url.startsWith("http")) {
        url = "http://" + url;
      }
      url = FrameConfig.toServerUrl(url);
      webView.loadUrl(url);
    }

    // 左边关闭按钮(H5显示这个，APP隐藏)
    navBar.getViewHolder().setGone(R.id.NavBar_LeftSecond, true);

    //分享按钮
    navBar.getViewHolder().setGone(R.id.NavBar_RightFirst, true);

    //右侧文字
    if (url != null) {
      navBar.getViewHolder().setVisible(R.id.NavBar_RightText, false);
    }
  }

  @Override protected void initView() {
    navBar = (CommonNavBar) viewUtils.getView(R.id.Browser_NavBar);
    webView = (CustomWebView) viewUtils.getView(R.id.Browser_WV);
    emptyLayout = (EmptyLayout) viewUtils.getView(R.id.emptyLayout);
    // Retries the url field set in initData, so a retry goes back to the starting address, not
    // necessarily to the page that failed.
    emptyLayout.setOnClickLinsener(() -> webView.loadUrl(url));
    navBar.setType(CommonNavBar.NavBarStyle.WEBVIEW);
    navBar.setOnNavBarClick(this);
    navBar.setTitle("");//remove web default title
    webView.setOnWebViewListener(this, this);
  }

  private void onBack() {
    if (webView.canGoBack()) {
      Log.i("Debug-I", "canGoBack");
      webView.goBack();
    } else {
      Log.i("Debug-I", "Back");
      webView.destroy();
      CommonUtils.hideKeyboard(this);
      finish();
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first key-down of a press is handled, so holding Back does not skip through several
    // history entries; the event is consumed either way.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      onBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * 调用系统相册
   */
  @Override public void callSystemPhoto() {
    CommonUtils.openImagePicker(this, OPENGALLERY_CODE);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == OPENGALLERY_CODE) {
      webView.uploadImgFromSysPhotos(resultCode, data);
    }
  }

  public void updataShare(boolean isShow) {
    if (isShow) {
      navBar.getViewHolder().setGone(R.id.NavBar_RightFirst, false);
    } else {
      navBar.getViewHolder().setGone(R.id.NavBar_RightFirst, true);
    }
  }

  /**
   * Blocks the calling thread on the Glide future until the image has loaded, so calling it on the
   * UI thread would stall the screen. The loading dialog, the result dialog and the cleanup after
   * a failure are all routed through SafeHandler messages 4, 3 and 5.
   */
  @Override public void setImg(String imgUrl) {
    mSafeHandler.sendEmptyMessage(4);
    try {
      com.bumptech.glide.request.FutureTarget<Bitmap> target =
          Glide.with(this).load(imgUrl).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE);
      Bitmap bitmap = (Bitmap) ((com.bumptech.glide.request.RequestFutureTarget) target).get();
      Message msg = Message.obtain();
      msg.what = 3;
      msg.obj = bitmap;
      mSafeHandler.sendMessage(msg);
    } catch (InterruptedException e) {
      mSafeHandler.sendEmptyMessage(5);
      e.printStackTrace();
    } catch (ExecutionException e) {
      mSafeHandler.sendEmptyMessage(5);
      e.printStackTrace();
    }
  }

  @Override public void redirectNative() {
    // 跳转我的钱包
    try {
      viewUtils.startActivity(this,
              Class.forName("com.alnolin.mine.ui.activity.MyWalletActivity"));
      finish();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
  }

  public void saveBitmap(Bitmap bitmap) {
    Log.d("Debug-D", "保存图片");
    // The file name is fixed, so each save replaces the previous screenshot.
    File f = new File(FileUtils.getSaveFilePath("Screenshot"), "screenshot.png");
    if (f.exists()) {
      f.delete();
    }
    try {
      FileOutputStream out = new FileOutputStream(f);
      // The quality value 90 has no effect for PNG, which is lossless.
      bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
      out.flush();
      out.close();
      // The media-scanner broadcast lets gallery apps find the file; on an I/O error only the
      // stack trace is printed and no toast appears.
      Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      Uri uri = Uri.fromFile(f);
      intent.setData(uri);
      sendBroadcast(intent);
      toast("图片已经保存");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
