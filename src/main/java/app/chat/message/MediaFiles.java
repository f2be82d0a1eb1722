/*
 * Copies a chat media file into a named folder of the app's save area and tells the user the
 * result by toast.
 */
package app.chat.message;

import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.FileUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saving chat media into the app's own folders.
 */
final class MediaFiles {

    private MediaFiles() {
    }

    /** Copies source to folder/name under the app folder and tells the user where it went. */
    static void saveCopy(String source, String folder, String name) {
        // A null source, or one that is not an existing file, gives the not-downloaded toast and
        // copies nothing.
        if (source == null || !new File(source).isFile()) {
            ToastUtils.showToast(ProjectContext.appContext, "文件还没有下载");
            return;
        }
        // An existing file of that name is overwritten.
        File target = new File(FileUtils.getSaveFilePath(folder), name);
        try {
            copy(new File(source), target);
            ToastUtils.showToast(ProjectContext.appContext, "已保存到 " + target.getAbsolutePath());
        } catch (IOException e) {
            ToastUtils.showToast(ProjectContext.appContext, "保存失败");
        }
    }

    static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop. try-with-resources closes both
            // streams even when a read or write throws.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
