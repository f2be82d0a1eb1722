/*
 * Shows and edits the workout settings kept in ProjectContext.prefsHelper: voice broadcast, beat,
 * keep-screen-on and pause toggles, plus the beat rate in beats per minute. initData reads each
 * preference to choose a checked or unchecked icon and preloads the beat sample into a one-stream
 * SoundPool. onClick flips the stored value and redraws the matching icon. Turning the beat on
 * goes through a ValuePickerDialog that previews the beat live on that stream, and only a
 * confirmed value switches the beat on. onDestroy releases the pool.
 */
package com.alnolin.train.activity;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;

import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.util.ValuePickerDialog;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.train.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.NumberUtils;

import java.util.ArrayList;

/*
 * 运动设置界面
 */
 public class RunSettingActivity extends BaseActivity {

    /**
     * Choices for the beat picker: the strings "100" to "220" in steps of one, 121 entries.
     */
    private ArrayList<String> bpmList;//速度数组

    private SoundPool soundPool;
    private int beatSoundId;
    /**
     * Stream returned by the first play; later openings of the picker resume this stream instead
     * of starting a new one.
     */
    private int beatStreamId;//节拍播放流

    private int runType;//运动类型

    /**
     * True until the picker has been opened once; it decides between play and resume.
     */
    private boolean firstBeatPlay = true;
    private float playbackRate;//节拍播放速率

    @Override
    protected void initData() {
        runType = getIntent().getIntExtra("intent_int", 0);

        // The beat and pause rows are shown only for run type 0.
        viewUtils.setVisible(R.id.beatLayout, runType == 0);
        viewUtils.setVisible(R.id.pauseLayout, this.runType == 0);

        // Broadcast, screen-on and pause count as enabled when stored 0, which is the default, but
        // beat counts as enabled when stored 1, so the icon tests are inverted between them.
        viewUtils.setImageResource(R.id.broadcastIv, ProjectContext.prefsHelper
                .getInt("SAVE_RUN_SETTING_BROADCAST", 0) == 0 ? R.drawable.icon_add_group_verify_y
                : R.drawable.icon_add_group_verify_n);

        viewUtils.setImageResource(R.id.beatIv, ProjectContext.prefsHelper.getInt("SAVE_RUN_SETTING_BEAT") ==
                1 ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);

        viewUtils.setImageResource(R.id.candelaIv, ProjectContext.prefsHelper
                .getInt("SAVE_RUN_SETTING_CANDELA", 0) == 0 ? R.drawable.icon_add_group_verify_y
                : R.drawable.icon_add_group_verify_n);

        viewUtils.setImageResource(R.id.pauseIv, ProjectContext.prefsHelper
                .getInt("SAVE_RUN_SETTING_PAUSE", 0) == 0 ? R.drawable.icon_add_group_verify_y
                : R.drawable.icon_add_group_verify_n);

        bpmList=new ArrayList<>();
        for (int i=100;i<=220;i++){
            bpmList.add(i+"");
        }

        // Any failure while opening or loading the asset is swallowed, leaving beatSoundId at 0.
        try {
            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
            AssetManager am = BaseContext.instance.getAssets();
            AssetFileDescriptor afd = am.openFd("sport_beat.mp3");
            beatSoundId = soundPool.load(afd, 1);
        } catch (Exception e) {
        }
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewUtils.getView(com.alnolin.commonbase.R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("运动设置");
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.broadcastIv){
            // Flips between 0 and 1, then rereads the stored value so the icon matches what was
            // saved.
            ProjectContext.prefsHelper.putInt("SAVE_RUN_SETTING_BROADCAST", ProjectContext.prefsHelper.getInt("SAVE_RUN_SETTING_BROADCAST", 0) == 1 ? 0 : 1);
            viewUtils.setImageResource(R.id.broadcastIv,ProjectContext.prefsHelper
                    .getInt("SAVE_RUN_SETTING_BROADCAST", 0) == 0 ? R.drawable.icon_add_group_verify_y
                    : R.drawable.icon_add_group_verify_n);

        }else if (v.getId()==R.id.beatIv){
            // An enabled beat is turned off at once; a disabled one is turned on only when a value
            // is confirmed in the picker.
            if (ProjectContext.prefsHelper.getInt("SAVE_RUN_SETTING_BEAT") == 1){
                ProjectContext.prefsHelper.putInt("SAVE_RUN_SETTING_BEAT",0);
                viewUtils.setImageResource(R.id.beatIv,R.drawable.icon_add_group_verify_n);
            }else {
                // The picker starts at the saved rate when that is at least 100, otherwise at 120.
                Dialog dialog = new ValuePickerDialog(this,ProjectContext.prefsHelper.getInt("SAVE_RUN_SETTING_BEAT_NUM") >= 100?(ProjectContext.prefsHelper.getInt("SAVE_RUN_SETTING_BEAT_NUM")+""):"120", bpmList, "选择频率", "次/分钟", "130~150次/分钟适合初阶训练，150~180适合进阶训练， 180~220适合高阶训练。建议训练步伐稳定在180。", new ValuePickerDialog.OnValueSelectListener() {
                    @Override
                    public void onValueChanged(String value) {
                        // Converts bpm to a playback rate: 60000 / bpm is the beat interval in ms,
                        // and 720 divided by it equals bpm × 0.012; for example, 150 gives 400 ms
                        // and a rate of 1.8, and 100 gives 1.2.
                        playbackRate = 720 / (60000f / NumberUtils.toFloat(value));
                        soundPool.setRate(beatStreamId,playbackRate);
                    }

                    @Override
                    public void onValueConfirmed(String value) {
                        // Confirming saves the chosen rate and marks the beat enabled.
                        ProjectContext.prefsHelper.putInt("SAVE_RUN_SETTING_BEAT_NUM", NumberUtils.toInt(value));
                        viewUtils.setImageResource(R.id.beatIv,R.drawable.icon_add_group_verify_y);
                        ProjectContext.prefsHelper.putInt("SAVE_RUN_SETTING_BEAT",1);
                    }

                    @Override
                    public void onDismiss() {
                        // Dismissal pauses the preview whether or not a value was confirmed.
                        soundPool.pause(beatStreamId);
                    }
                });
                dialog.show();
                if (firstBeatPlay){
                    // Loops without end (-1) at the saved rate; the fallback 500 ms interval is
                    // the 120 bpm default and gives a rate of 1.44.
                    beatStreamId = soundPool.play(beatSoundId, 1, 1, 1, -1, 720 / (ProjectContext.prefsHelper.getInt("SAVE_RUN_SETTING_BEAT_NUM") >= 100 ? (60000f / ProjectContext.prefsHelper.getInt("SAVE_RUN_SETTING_BEAT_NUM")) : 500f));
                }else {
                    soundPool.resume(beatStreamId);
                }
                firstBeatPlay = false;
            }
        } else if (v.getId()==R.id.candelaIv){
            ProjectContext.prefsHelper.putInt("SAVE_RUN_SETTING_CANDELA", ProjectContext.prefsHelper.getInt("SAVE_RUN_SETTING_CANDELA", 0) == 1 ? 0 : 1);
            viewUtils.setImageResource(R.id.candelaIv,ProjectContext.prefsHelper
                    .getInt("SAVE_RUN_SETTING_CANDELA") == 0 ? R.drawable.icon_add_group_verify_y
                    : R.drawable.icon_add_group_verify_n);
        }else if (v.getId()==R.id.pauseIv){
            ProjectContext.prefsHelper.putInt("SAVE_RUN_SETTING_PAUSE", ProjectContext.prefsHelper.getInt("SAVE_RUN_SETTING_PAUSE", 0) == 1 ? 0 : 1);
            viewUtils.setImageResource(R.id.pauseIv,ProjectContext.prefsHelper
                    .getInt("SAVE_RUN_SETTING_PAUSE", 0) == 0 ? R.drawable.icon_add_group_verify_y
                    : R.drawable.icon_add_group_verify_n);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.pause(beatSoundId);
        // Releasing frees the loaded sample and its stream.
        soundPool.release();
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_run_setting;
    }
}
