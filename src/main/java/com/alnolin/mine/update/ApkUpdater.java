/*
 * Checks whether the server reports a newer build, downloads the APK through the system
 * DownloadManager into the public Downloads folder, and installs it. download enqueues the request
 * and starts a Timer that runs a DownloadProgressTask every second with the download id and the
 * caller's Handler. onCancel stops that timer and calls install. install stops for any APK whose
 * signing certificates differ from the installed app's; otherwise it launches the package
 * installer, using a FileProvider URI on API 24 and above or a file URI below that. apkPath is
 * only assigned in download, so install needs a download call first.
 */
package com.alnolin.mine.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import app.text.TextBuilder;

import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;

import app.util.CommonUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ApkUpdater {
    private Context context;
    Timer timer;
    private TimerTask timerTask;
    private String apkPath;

    public ApkUpdater(Context context) {
        this.context = context;
    }

    /**
     * Compares the server's version code with the installed versionCode. For example, with 12
     * installed, "13" gives true, while "12" or "11" gives false. Empty or non-numeric text such
     * as "1.3" also gives false, because parseInt throws.
     */
    public static boolean isNewerVersion(String versionCode) {
        int localVersion = CommonUtils.getOwnPackageInfo(ProjectContext.instance).versionCode;
        if (TextUtils.isEmpty(versionCode)) {
            return false;
        }
        try {
            int remoteVersion = Integer.parseInt(versionCode);
            if (localVersion < remoteVersion) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    DownloadManager downloadManager;

    //下载apk，进度由定时任务通过handler回传
    public void download(Map<String, Object> resultMap, final Handler handler) {

        int state = this.context.getPackageManager().
                getApplicationEnabledSetting("com.android.providers.downloads");//获取系统下载管理器的可用状态
        // When the system downloads provider is disabled in any of these three ways, the user gets
        // a prompt and nothing is enqueued.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||//系统下载管理器被禁用
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||//系统下载管理器被用户禁用
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {//系统下载管理器被禁用直到被用户使用
            new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("系统下载管理器被禁止，需手动打开").setPositiveButton("确定", (dialog, which) -> {
                dialog.dismiss();
                // Tries the provider's app details page first, so the user can re-enable it there;
                // if no activity handles that, falls back to the general application settings
                // list.
                try {
                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + "com.android.providers.downloads");
                    intent.setData(uri);
                    this.context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    this.context.startActivity(intent);
                }

            }).setNegativeButton("取消", DialogListeners.CANCEL).create().show();
        } else {
            // The file name includes the server's version name. A leftover file with the same name
            // is deleted before the download is enqueued.
            apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File
                    .separator + "cyrenex_" + MapUtils.getString(resultMap, "version_name") + ".apk";
            downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(MapUtils.getString(resultMap, "download_link"));
            File file = new File(apkPath);
            if (file.exists()) {
                file.delete();
            }
            // If the Downloads folder is missing and cannot be created, message 102 goes to the
            // handler and no download starts.
            if (!Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).exists()) {
                boolean directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
                if (!directory) {
                    handler.sendEmptyMessage(102);
                    return;
                }
            }
            // The download may use mobile data or Wi‑Fi, but not while roaming.
            DownloadManager.Request request = new DownloadManager.Request(uri).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                    .setAllowedOverRoaming(false);
            // The destination name is built the same way as apkPath, so install reads the same
            // file that DownloadManager writes.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, TextBuilder.start("cyrenex_").append(MapUtils.getString(resultMap, "version_name")).append(".apk").toString());
            long downloadId = downloadManager.enqueue(request);//开始下载

            // Cancelling any earlier timer leaves only one polling task per updater when download
            // is called again.
            if (timer != null) {
                timer.cancel();
                timerTask.cancel();
            }
            timer = new Timer();
            timerTask = new DownloadProgressTask(ApkUpdater.this, downloadId, handler);
            // Polls every 1000 ms, starting one second after the request is enqueued.
            timer.schedule(timerTask, 1000, 1000);
        }

    }

    /**
     * The download has finished: stops the progress polling and hands the APK to the installer.
     */
    public void onCancel() {
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
        }
        install();
    }

    /**
     * The installer is started from the application context rather than an activity, which is why
     * both intents carry FLAG_ACTIVITY_NEW_TASK.
     */
    public void install() {
        Log.d("Debug-D", TextBuilder.start("filePath:").append(apkPath).toString());
        File file = new File(apkPath);
        Context app = ProjectContext.instance;
        // The signature check runs before any intent is built; a mismatch or an unreadable archive
        // only logs and returns.
        if (!isSignedLikeInstalledApp(app, apkPath)) {
            Log.e("Debug-E", "apk signature mismatch");
            return;
        }
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            //provider authorities
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.e("Debug-E", "installApk");
            // From API 24 on, file URIs cannot be handed to other apps, so the APK is exposed
            // through a FileProvider under the shown authority, with read permission granted to
            // the installer.
            Uri apkUri = FileProvider.getUriForFile(app, "com.cyrenex.app" + ".provider", file);
            //Granting Temporary Permissions to a URI
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            app.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("application/vnd.android.package-archive");
            intent.setData(Uri.fromFile(file));
            // setDataAndType is the call that takes effect, because setType and setData each clear
            // the other's value.
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            app.startActivity(intent);
        }
    }

    /**
     * Returns true only when both packages report at least one signature and the two signature
     * sets are equal, in any order. A null archive, an empty list or NameNotFoundException gives
     * false.
     */
    private static boolean isSignedLikeInstalledApp(Context app, String path) {
        PackageManager pm = app.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
