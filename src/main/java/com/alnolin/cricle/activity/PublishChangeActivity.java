/*
 * A menu that starts either the status publisher or the video publisher with request code 200. It
 * closes itself with RESULT_OK when either one returns OK, or when a data event with task id
 * updata_cricle_state arrives. Before the video publisher, only the camera permission is checked;
 * if it is missing, a dialog explains why and, on confirm, asks for camera and record-audio.
 */
package com.alnolin.cricle.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.cricle.R;
import com.ralrolor.projectframe.base.model.ApiResult;
import app.util.CommonUtils;

public class PublishChangeActivity extends BaseActivity {

	@Override
	protected int setContentById() {
		return R.layout.activity_publish_change;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {

	}

	@Override
	public void onActivityResult(int i, int i1, Intent intent) {
		super.onActivityResult(i, i1, intent);
		// Only request 200 with RESULT_OK is passed up; a cancelled child screen leaves this menu
		// open.
		if (i1 == RESULT_OK && i == 200) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.closeIv) {
			finish();
		} else if (v.getId() == R.id.statusLayout) {
			startActivityForResult(new Intent(this, PublishStatusActivity.class), 200);
		} else if (v.getId() == R.id.videoLayout) {
			// The check covers CAMERA alone; when it is granted, the video screen starts at once
			// with intent_boolean true.
			if ((checkSelfPermission(Manifest.permission.CAMERA)) != PackageManager.PERMISSION_GRANTED) {
				DialogHelper.getInstance().showMessageDialog(this, "应用需要请求相机、录音权限，调用相机进行视频拍摄录制，用于上传视频信息",
						"取消", "确定", button -> {
							if (button == DialogHelper.ButtonAction.RIGHT) {
								// The dialog is dismissed first, then the permissions are
								// requested with request code 200; this path does not start the
								// video screen.
								DialogHelper.getInstance().dismissDialog();
								CommonUtils.requestPermissionsIfNeeded(this, 200, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
							}
						});
			}else{
				startActivityForResult(new Intent(this, PublishVideoActivity.class).putExtra("intent_boolean",true), 200);
			}
		}
	}

	@Override
	public void onDateReceiver(ApiResult result) {
		super.onDateReceiver(result);
		// Any other task id is ignored here after the base handling.
		if ("updata_cricle_state".equals(result.getTaskId())) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
