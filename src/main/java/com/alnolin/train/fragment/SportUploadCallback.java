/*
 * Handles the outcome of uploading a sport record. On upload success it reports the run's mode,
 * time, calories, distance, speed and steps with recordId. The screenshot file is deleted once
 * that report is handled. If the report succeeds, its result map becomes the fragment's shareData.
 * Any failure offers a retry dialog, where the right button calls resetSportData.
 */
package com.alnolin.train.fragment;

import android.util.Log;

import com.alibaba.sdk.android.oss.model.PutObjectResult;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.OssUploader;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.FileUtils;

class SportUploadCallback implements OssUploader.UploadCallback {
   final RunMapFragment fragment;
   final String recordId;

   @Override // com.alnolin.commonbase.support.OssUploader.UploadCallback
   public void onProgress(int percent, long currentSize, long totalSize) {
      Log.i("Debug-I", "currentSize  " + currentSize + "  totalSize  " + totalSize);
      // A non-positive total size is treated as a failed upload and shows the same retry dialog as
      // onFailure.
      if (totalSize <= 0) {
         DialogHelper.getInstance().dismissDialog();
         DialogHelper.getInstance().showMessageDialog(fragment.getActivity(), "上传运动记录失败，是否重新上传", "不了", "确定", buttonAction -> {
            if (buttonAction == DialogHelper.ButtonAction.RIGHT) {
               this.fragment.resetSportData();
            }
         });
      }
   }

   @Override // com.alnolin.commonbase.support.OssUploader.UploadCallback
   public void onSuccess(PutObjectResult request) {
      // The sport type sent is mode + 2. Speed is distance / 100 divided by time / 3600, truncated
      // to int. For example, distance 5000 and time 1800 give 50 / 0.5 = 100. A time of 0 makes
      // the float division infinite, and the int cast then gives Integer.MAX_VALUE.
      ApiClient.getInstance().reportSport("reportSport", (this.fragment.mode + 2) + "", this.fragment.runRecord.getTime() + "",
            (int) this.fragment.runRecord.getCalorie() + "",
            (int) this.fragment.runRecord.getDistance() + "",
            (int) (this.fragment.runRecord.getDistance() / 100.0f / (this.fragment.runRecord.getTime() / 3600.0f)) + "",
            this.fragment.runRecord.getStepNum() + "", this.recordId, (results) -> {
         ApiClient.getInstance().handleResult(results, (resultCode) -> {
            DialogHelper.getInstance().dismissDialog();
            // The screenshot is deleted whether or not the report succeeded.
            FileUtils.deleteFile(this.fragment.screenshotFile);
            if (resultCode != ResultCode.SUCCESS) {
               DialogHelper.getInstance().showMessageDialog(this.fragment.getActivity(), "上传运动记录失败，是否重新上传", "不了", "确定", buttonAction -> {
                  if (buttonAction == DialogHelper.ButtonAction.RIGHT) {
                     this.fragment.resetSportData();
                  }
               });
            } else {
               this.fragment.shareData = results.getResultMap();
            }
         });
      });
   }

   @Override // com.alnolin.commonbase.support.OssUploader.UploadCallback
   public void onFailure(String failure) {
      Log.d("Debug-D", "onFailure：" + failure);
      DialogHelper.getInstance().dismissDialog();
      DialogHelper.getInstance().showMessageDialog(fragment.getActivity(), "上传运动记录失败，是否重新上传", "不了", "确定", buttonAction -> {
         if (buttonAction == DialogHelper.ButtonAction.RIGHT) {
            this.fragment.resetSportData();
         }
      });
   }

   SportUploadCallback(RunMapFragment fragment, String recordId) {
      this.fragment = fragment;
      this.recordId = recordId;
   }
}
