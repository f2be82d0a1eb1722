/*
 * On each timer tick, queries DownloadManager for one download id and turns its row into a handler
 * message. While the download runs, the message is the percentage done. On success or failure it
 * is a final code, and both this task and the updater's shared timer are cancelled. The task reads
 * updater.downloadManager and updater.timer directly, so the updater must have set both before
 * scheduling it.
 */
package com.alnolin.mine.update;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Handler;

import java.util.TimerTask;

/**
 * Polls the system download of the update APK. Each run sends the percentage done (0 to 100) to
 * the handler; a finished download sends 101, a failed or vanished one 103, and polling stops.
 */
class DownloadProgressTask extends TimerTask {
    private final ApkUpdater updater;
    private final long downloadId;
    private final Handler handler;

    DownloadProgressTask(ApkUpdater updater, long downloadId, Handler handler) {
        this.updater = updater;
        this.downloadId = downloadId;
        this.handler = handler;
    }

    @Override
    public void run() {
        Cursor cursor = updater.downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                finish(103);
                return;
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                finish(101);
            } else if (status == DownloadManager.STATUS_FAILED) {
                finish(103);
            } else {
                long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Until a size is known the total column is not positive, and the tick sends
                // nothing. For example, 3 MB done of 12 MB sends 25, and Math.min caps the value
                // at 100.
                if (total > 0) {
                    handler.sendEmptyMessage((int) Math.min(100, done * 100 / total));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void finish(int what) {
        // The timer is cancelled along with the task, so no further tick can follow the final code
        // sent below.
        cancel();
        updater.timer.cancel();
        handler.sendEmptyMessage(what);
    }
}
