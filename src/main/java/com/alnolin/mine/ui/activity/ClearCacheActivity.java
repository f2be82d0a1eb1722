/*
 * Shows the combined size of the picture folder, the root folder, the temp-image folder and the
 * image-loader cache in megabytes. The size label is set only in initData. Tapping the size view
 * deletes the cache and file folders on a new thread. That thread then sends message 0 to
 * clearHandler, which closes the loading indicator on the main thread.
 */
package com.alnolin.mine.ui.activity;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.alnolin.commonbase.support.ImageCacheCleaner;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.util.FileUtils;

import java.math.BigDecimal;

public class ClearCacheActivity extends BaseActivity {

    private CommonNavBar navBar;

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setTitle(getString(R.string.SettingActivity_text4));
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
    }

    @Override
    protected void initData() {

        // All four sizes start at zero and share one catch. If a lookup throws, the sizes read
        // before it are kept and the rest stay zero.
        long folderSize = 0;
        long cacheSize = 0;
        long fileSize = 0;
        long glideSize = 0;
        try {
            folderSize = FileUtils.getFolderSize(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            cacheSize = FileUtils.getFolderSize(FileUtils.ROOT_DIR);
            fileSize = FileUtils.getFolderSize(FileUtils.getSaveFilePath("TempImage"));
            glideSize = ImageCacheCleaner.getInstance().getCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Debug-D", "folderSize:"+folderSize+ "cacheSize:" + cacheSize + "fileSize:" + fileSize + "  glideSize" + glideSize);
        // Bytes are summed and divided by 1024 twice. For example, 3,670,016 bytes gives 3.5.
        // Building the BigDecimal from the Double's string keeps its decimal digits exactly as
        // printed.
        String s = Double.toString((double) (folderSize+cacheSize+fileSize+glideSize) / 1024 / 1024);
        // Rounds half up to two places. For example, 3.5 shows as "3.50MB" and 1.005 as "1.01MB".
        BigDecimal bigDecimal = new BigDecimal(s).setScale(2, BigDecimal.ROUND_HALF_UP);
        viewUtils.setText(R.id.size, bigDecimal.toPlainString() + "MB");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.size :
                showLoding();
                // Deleting whole directories runs off the main thread. The worker touches no views
                // and only signals clearHandler when it is done.
                new Thread(() -> {
                    FileUtils.deleteFolder(this.getCacheDir());
                    FileUtils.deleteFolder(this.getFilesDir());
                    // The external cache folder is deleted only while external storage is mounted.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        FileUtils.deleteFolder(this.getExternalCacheDir());
                    }
                    FileUtils.deleteFolder(FileUtils.getSaveFilePath("TempImage"));
                    FileUtils.deleteFolder(FileUtils.ROOT_DIR);
                    ImageCacheCleaner.getInstance().clearCache(this);
                    ImageCacheCleaner.getInstance().clearDiskCache(this);
                    ImageCacheCleaner.getInstance().clearMemoryCache(this);
                    clearHandler.sendEmptyMessage(0);
                }
                ).start();
                break;
            default:break;
        }
    }


    /**
     * Built during activity construction on the main thread, so handleMessage runs there and may
     * close the loading indicator.
     */
    Handler clearHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    closeLoding();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int setContentById() {
        return R.layout.activity_clear_cache;
    }
}
