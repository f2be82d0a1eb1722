/*
 * Shows the summary of a finished outdoor workout from the map passed as the "intent_bean" extra,
 * and lets the user share it or save a screenshot of it. initData fills the labels from that map
 * and the stored login prefs. onClick ends the screen, opens a share popup or writes the drawing
 * cache of the summary view to a PNG file and asks the media scanner to index it.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.train.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class RunEndActivity extends BaseActivity {
    private Map<String,Object> runData;
    /**
     * The drawing cache is turned on in initView so getDrawingCache in onClick can return a bitmap
     * of what is on screen.
     */
    private View captureView;
    @Override
    protected int setContentById() {
        return R.layout.activity_run_end;
    }

    @Override
    protected void initView() {
        captureView = viewUtils.getView(R.id.view);
        captureView.setDrawingCacheEnabled(true);
    }

    @Override
    protected void initData() {
        //运动详情
        runData = (Map)getIntent().getSerializableExtra("intent_bean");
        viewUtils.setText(R.id.nameTv, LoginManager.getInstance().getPref("username"));
        ImageLoader.loadHeadImage(this, LoginManager.getInstance().getPref("icon_url"), (ImageView) viewUtils.getView(R.id.headIcon));
        ImageLoader.loadDefaultImage(this, MapUtils.getString(runData,"pic_url"), (ImageView) viewUtils.getView(R.id.map));

        // Distance is divided by 1000 before formatting; for example 5230 becomes 5.23 after
        // formatting.
        viewUtils.setText(R.id.distanceTv, NumberUtils.format(NumberUtils.toFloat( MapUtils.getString(runData,"distance"))/1000) + "");
        // Type "4" shows a speed instead of a step count: distance divided by (duration / 3.6).
        // For example, 3600 over 1200 / 3.6 ≈ 333.3 gives 10.8. Types "2" and "3" show
        // step_number, and any other type leaves both labels as in the layout.
        if("4".equals(MapUtils.getString(runData,"type"))){
            viewUtils.setText(R.id.numNameTv, "速度");
            viewUtils.setText(R.id.typeTv, "悦动俱乐部 · 户外骑行");
            viewUtils.setText(R.id.numTv, NumberUtils.format(NumberUtils.toFloat(MapUtils.getString(runData,"distance"))/(NumberUtils.toInt( MapUtils.getString(runData,"duration_time"))/3.6f)));
        }else if("3".equals(MapUtils.getString(runData,"type"))){
            viewUtils.setText(R.id.numTv, MapUtils.getString(runData,"step_number"));
            viewUtils.setText(R.id.typeTv, "悦动俱乐部 · 户外步行");
        }else if("2".equals(MapUtils.getString(runData,"type"))){
            viewUtils.setText(R.id.numTv, MapUtils.getString(runData,"step_number"));
            viewUtils.setText(R.id.typeTv, "悦动俱乐部 · 户外跑");
        }
        //时间
        viewUtils.setText(R.id.timeTv, CommonUtils.formatSeconds(NumberUtils.toInt(MapUtils.getString(runData,"duration_time"))));
        //配速
        if(NumberUtils.toFloat(MapUtils.getString(runData,"distance"))> 0){
            // Pace is the duration divided by distance in thousands. For example, 1800 over 5000 /
            // 1000 = 5 gives 360, then formatted. A distance of zero or less skips the division
            // and shows the zero text.
            viewUtils.setText(R.id.peisuTv, CommonUtils.formatDurationQuoted((int) (NumberUtils.toInt( MapUtils.getString(runData,"duration_time"))/(NumberUtils.toFloat(MapUtils.getString(runData,"distance"))/1000))));
        }else{
            viewUtils.setText(R.id.peisuTv, "00'00\"");
        }
        //记录时间
        viewUtils.setText(R.id.dateTv, MapUtils.getString(runData,"record_time"));
        //卡路里
        viewUtils.setText(R.id.kalorieTv, MapUtils.getString(runData,"calorie"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.endTv){
            finish();
        }else if(v.getId() == R.id.shareIv){
            ShareManager.getInstance().showSharePopup(this,false,"乐享健身","我使用乐享健身完成了一次运动，运动数据在这里",MapUtils.getString(runData,"pic_url"),"https://wx.sportapp.example/#/home/sportDetail/" + MapUtils.getString(runData,"sport_id") + "?fuid=" + LoginManager.getInstance().getPref("user_id"));
        }else if(v.getId() == R.id.screenshotIv){
                //获取bitmap
                Bitmap bitmap = captureView.getDrawingCache();
                // A null bitmap means nothing was captured, so any open dialog is dismissed and
                // nothing is written.
                if(bitmap != null){
                    Log.d("Debug-D","保存图片");
                    File f = new File(com.ralrolor.projectframe.util.FileUtils.getSaveFilePath("Screenshot"), "run_record.png");
                    // An earlier file with the same name is deleted, so each save replaces it.
                    if (f.exists()) {
                        f.delete();
                    }
                    try {
                        FileOutputStream out = new FileOutputStream(f);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                        out.close();
                        // The scan broadcast is sent only after the file is closed, so the gallery
                        // sees the complete image; an IO error skips both the broadcast and the
                        // toast.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(f);
                        intent.setData(uri);
                        RunEndActivity.this.sendBroadcast(intent);
                        ToastUtils.show(ProjectContext.appContext, "图片已经保存");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    DialogHelper.getInstance().dismissDialog();
                    Log.d("Debug-D","bitmap空");
                }
        }
    }
}
