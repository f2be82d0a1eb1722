/*
 * Shows the installed version and asks the server for the latest version when the data loads. It
 * also lets the user start an update or open the agreement pages in BrowserActivity. initData
 * stores the server result and sets hasNewVersion only when the reported version code is higher
 * than the installed one. A later tap on the check row then either opens UpdateDialog with that
 * stored result or shows an up-to-date toast. Confirming the dialog creates an ApkUpdater and
 * starts the download with a DownloadHandler bound to the same dialog.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.alnolin.mine.dialog2.UpdateDialog;
import com.alnolin.mine.update.ApkUpdater;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;

/*
 * 描述:关于
 */
public class AboutActivity extends BaseActivity {
    private CommonNavBar navBar;

    /**
     * Set to true only inside a successful response that reports a higher version code, and
     * latestResult is assigned in that same branch first, so latestResult is non-null whenever
     * this flag is true.
     */
    private boolean hasNewVersion;
    private ApiResult latestResult;
    ApkUpdater updater;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.checkLayout) {
            if (hasNewVersion) {
                UpdateDialog updateDialog = new UpdateDialog(this, latestResult.getResultMap());
                updateDialog.show();
                // The listener is attached after show(); it only matters once the user taps OK.
                updateDialog.setListener(() -> {
                    updater = new ApkUpdater(AboutActivity.this);
                    updater.download(latestResult.getResultMap(), new DownloadHandler(this, updateDialog));
                });
            } else {
                toast(getString(R.string.Is_the_latest_version));
            }
        } else if (id == R.id.dealTv) {
            startActivity(new Intent(this, BrowserActivity.class)
                    .putExtra("intent_string", "http://wx.app-site.example/useragreement_jw.html")
                    .putExtra("intent_int", "用户协议"));
        } else if (id == R.id.privacyTv) {
            startActivity(new Intent(this, BrowserActivity.class)
                    .putExtra("intent_string", "http://wx.app-site.example/privacyagreement_jw.html")
                    .putExtra("intent_int", "隐私政策"));
        }
    }

    @Override
    protected void initData() {
        // Both strings start empty, so the version label shows nothing when the package manager
        // returns no version name or throws.
        String version = "";
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (versionName != null && versionName.length() > 0) {
                version = versionName;
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
            version = versionName;
        }

        viewUtils.setText(R.id.versionsTv, version);
        // The response's "version_code" is compared with the installed versionCode by
        // ApkUpdater.isNewerVersion. On any non-success code nothing changes, so hasNewVersion
        // stays false and the check row keeps its default text.
        ApiClient.getInstance().getAppVersion("getUpdata", (result) -> {
            ApiClient.getInstance().handleResult(result, (r) -> {
                if (r == ResultCode.SUCCESS) {
                    latestResult = result;
                    if (ApkUpdater.isNewerVersion(MapUtils.getString(result.getResultMap(), "version_code"))) {
                        viewUtils.setText(R.id.checkTv, getString(R.string.There_is_a_new_version));
                        viewUtils.setTextColor(R.id.checkTv, R.color.color_01);
                        hasNewVersion = true;
                    }
                }
            });
        });
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        navBar = viewUtils.getView(R.id.NavBar);
        navBar.setTitle("关于");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
        viewUtils.setOnClickListener(R.id.checkLayout, this);

    }
}
