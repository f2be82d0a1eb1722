/*
 * Bridges a WebView page to native code: each @JavascriptInterface method can be called from the
 * page's JavaScript. Title, share and image calls are handed to an OnJsListener when one is set
 * and dropped otherwise. Payment, dialing and share-popup calls act directly through the
 * BaseActivity given by setActivity, so it must be set before the page makes those calls. A
 * successful payment comes back through paySuccess, which either notifies the page or reloads it.
 */
package com.alnolin.commonbase.interf;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.PayManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.AppManager;

public class JSInterface {
  private WebView webView;
  private long clickTime;
  private Intent intent;
  private OnJsListener isJsLinsener;
  private BaseActivity baseActivity;

  public JSInterface(WebView webView) {
    this.webView = webView;
  }

  @JavascriptInterface public void setAPPTitle(String title) {
    if (isJsLinsener != null) {
      isJsLinsener.setAPPTitle(title);
    }
  }

  //////////////////////////////分享////////////////////////////
  @JavascriptInterface public void setShare(String s) {
    if (isJsLinsener != null) {
      isJsLinsener.isShare(s);
    }
  }

  /**
   * Opens the login screen from whichever activity is on top, then finishes every other activity
   * so Back cannot return to a logged-out page. Starting the login screen first means it already
   * exists when finishAllExcept spares it. If the class cannot be loaded, the exception is logged
   * and nothing else changes.
   */
  @JavascriptInterface public void toAppLogin() {
    try {
      AppManager.getInstance()
          .currentActivity()
          .startActivity(new Intent(AppManager.getInstance().currentActivity(),
              Class.forName("com.alnolin.mine.ui.activity.LoginActivity")));

      AppManager.getInstance()
          .finishAllExcept(new Class[]{Class.forName("com.alnolin.mine.ui.activity.LoginActivity")});
    } catch (ClassNotFoundException e) {
      CommonUtils.logException(e);
    }
  }

  //////////////////////////////支付////////////////////////////
  @JavascriptInterface public void getOrderId(String oderStr, String type) {
    switch (type) {
      case "wechat_app":
        if (CommonUtils.isPackageInstalled(baseActivity, "com.tencent.mm")) {
          getWechatPayParam(oderStr);
        } else {
          baseActivity.toast("请安装微信客户端");
        }
        break;
      case "alipay_app":
        if (CommonUtils.isPackageInstalled(baseActivity, "com.eg.android.AlipayGphone")) {
          getAliPayParam(oderStr);
        } else {
          baseActivity.toast("请安装支付宝客户端");
        }
        break;
      default:
        break;
    }
  }

  /**
   * Both payment helpers hand the order string to PayManager and react only to ResultCode.SUCCESS;
   * any other result leaves the page untouched.
   */
  private void getWechatPayParam(String orderStr) {
    PayManager.getInstance().payByOrder(baseActivity, PayManager.PayType.WECHAT, orderStr, result -> {
      if (result == ResultCode.SUCCESS) {
        paySuccess();
      }
    });
  }

  private void getAliPayParam(String orderStr) {
    PayManager.getInstance().payByOrder(baseActivity, PayManager.PayType.ALI, orderStr, result -> {
      if (result == ResultCode.SUCCESS) {
        paySuccess();
      }
    });
  }

  /**
   * On a page whose URL contains "wx.mall.example" the page's own paySucc() function is run so it
   * can update in place; any other page is reloaded instead.
   */
  private void paySuccess() {
    String url = webView.getUrl();
    Log.d("Debug-D", "支付成功");

    if (url.contains("wx.mall.example")) {
      webView.evaluateJavascript("javascript:paySucc()", value -> {
      });
    } else {
      webView.reload();
    }
  }

  @JavascriptInterface public void callPhone(String phone) {
    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
    baseActivity.startActivity(intent);
  }

  //////////////////////////////分享////////////////////////////
  @JavascriptInterface public void openShare(String str) {
    // Title and text both start with the stored username, the stored icon URL is passed as the
    // image, and str from the page is passed through as the last argument.
    ShareManager.getInstance()
        .showSharePopup(baseActivity, true, LoginManager.getInstance().getPref("username") + "邀请您成为商城合伙推广人",
            LoginManager.getInstance().getPref("username") + "邀请您成为商城合伙推广员",
            LoginManager.getInstance().getPref("icon_url"), str);
  }

  //////////////////////////////获取图片////////////////////////////
  @JavascriptInterface public void setImg(String s) {
    if (isJsLinsener != null) {
      isJsLinsener.setImg(s);
    }
  }

  public void setActivity(BaseActivity baseActivity) {
    this.baseActivity = baseActivity;
  }

  public void setJsLinsener(OnJsListener isJsLinsener) {
    this.isJsLinsener = isJsLinsener;
  }

  //////////////////////////////js接口监听////////////////////////////
  public interface OnJsListener {
    void isShare(String result);

    void setAPPTitle(String title);

    void setImg(String s);
  }
}
