/*
 * Shrinks images and writes them as JPEG files on a background thread through an AsyncTask, with a
 * progress dialog shown meanwhile. When the work ends, the new paths go to OnCompressListener on
 * the UI thread. Each compress call makes its own CompressTask with its own result list, while the
 * progress dialog field belongs to the outer instance. An image whose write throws is left out, so
 * the result can be shorter than the input.
 */
package com.alnolin.commonbase.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.ralrolor.projectframe.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageCompressor {
    /**
     * Set in onPreExecute and dismissed in onPostExecute of a task.
     */
    private ProgressDialog progressDialog;
    /**
     * Each compress call collects its paths in its own task's list, so this list is not given to
     * the listener.
     */
    private ArrayList<String> compressedPaths = new ArrayList<>();

    class CompressTask extends AsyncTask<Void, Integer, Integer> {
        private Context context;
        private List<String> paths;
        private OnCompressListener listener;
        /**
         * Filled on the background thread and read in onPostExecute once the work has finished.
         */
        private ArrayList<String> compressedPaths = new ArrayList<>();

        CompressTask(Context context, List<String> paths, OnCompressListener listener) {
            this.context = context;
            this.paths = paths;
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            //压缩操作
            for (int i = 0; i < paths.size(); i++) {
                String oldPath = paths.get(i);

                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                // The first decode reads only the dimensions into newOpts and allocates no pixels.
                newOpts.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(oldPath, newOpts);
                newOpts.inJustDecodeBounds = false;
                int w = newOpts.outWidth;
                int h = newOpts.outHeight;
                float hh = 960f;
                float ww = 540f;
                // Sample size, e.g. 2000x1000 gives (int)(2000/540) = 3 and 1080x1920 gives
                // (int)(1920/960) = 2; square images keep 1 because neither branch matches.
                int be = 1;
                if (w > h && w > ww) {
                    be = (int) (newOpts.outWidth / ww);
                } else if (w < h && h > hh) {
                    be = (int) (newOpts.outHeight / hh);
                }
                newOpts.inSampleSize = be;
                bitmap = BitmapFactory.decodeFile(oldPath, newOpts);

                // The output folder is created on first use.
                File file = new File(FileUtils.getSaveFilePath("TempImage"));
                if (!file.exists()) file.mkdirs();

                FileOutputStream fos;
                String newPath = null;
                try {
                    // The file is named after the current time in milliseconds.
                    newPath = file.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
                    Log.i("Debug-I", "path:" + newPath);
                    fos = new FileOutputStream(newPath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                    // Only files written without an exception are added.
                    compressedPaths.add(newPath);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The result value is not used; the paths travel in compressedPaths instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            progressDialog = ProgressDialog.show(context, null, "处理中...");
        }

        @Override
        protected void onPostExecute(Integer integer) {
            progressDialog.dismiss();
            // Hands over this task's own list, not the outer field.
            listener.onCompressed(compressedPaths);
        }
    }

    public interface OnCompressListener {
        void onCompressed(ArrayList<String> paths);
    }

    /**
     * AsyncTask.execute must be called from the UI thread, so compress must be as well.
     */
    public void compress(Context context, List<String> paths, OnCompressListener listener) {
        CompressTask task = new CompressTask(context, paths, listener);
        task.execute();
    }
}
