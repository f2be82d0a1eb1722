/*
 * Chat message carrying a single file element. It is built either from a received TIMMessage or
 * from a local path for sending. It draws as a text bubble with the file name and is saved on tap.
 * Saving copies the local file when it exists; otherwise it downloads through the SDK into the
 * Download save folder and reports the outcome in a toast.
 */
package app.chat.message;

import android.content.Context;
import android.text.TextUtils;

import app.chat.adapter.ChatMessageAdapter;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMMessage;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.FileUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.io.File;

/**
 * A file message; a tap (or "save") stores the file in the app's Download folder.
 */
public class FileMessage extends ChatMessage {

    public FileMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * Outgoing message. The file name is the last path segment, e.g. /sdcard/a/report.pdf gives
     * report.pdf.
     */
    public FileMessage(String path) {
        message = new TIMMessage();
        TIMFileElem elem = new TIMFileElem();
        elem.setPath(path);
        elem.setFileName(new File(path).getName());
        message.addElement(elem);
    }

    private TIMFileElem elem() {
        // Element 0 is cast to TIMFileElem; the path constructor adds exactly that one element.
        return (TIMFileElem) message.getElement(0);
    }

    @Override
    public void showMessage(ChatMessageAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        // A revoked message shows only its notice line, so no bubble text or tap handler is set.
        if (checkRevoked(viewHolder)) {
            return;
        }
        addBubbleText(viewHolder, context, "[文件] " + elem().getFileName());
        // clearView removes the listener on recycled rows, so only file rows keep a tap-to-save
        // handler.
        getBubbleView(viewHolder).setOnClickListener(v -> save());
        showStatus(viewHolder);
    }

    @Override
    public String getMessageText() {
        return "[文件]";
    }

    @Override
    public void save() {
        String local = elem().getPath();
        // An empty file name falls back to file_ followed by the message's unique id.
        String name = TextUtils.isEmpty(elem().getFileName()) ? "file_" + message.getMsgUniqueId() : elem().getFileName();
        // When the element's path names an existing file, it is copied and no download is made.
        if (!TextUtils.isEmpty(local) && new File(local).isFile()) {
            MediaFiles.saveCopy(local, "Download", name);
            return;
        }
        final File target = new File(FileUtils.getSaveFilePath("Download"), name);
        // The file is downloaded straight to the target path, and the toast reports either failure
        // or the saved location.
        elem().getToFile(target.getAbsolutePath(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                ToastUtils.showToast(ProjectContext.appContext, "下载失败");
            }

            @Override
            public void onSuccess() {
                ToastUtils.showToast(ProjectContext.appContext, "已保存到 " + target.getAbsolutePath());
            }
        });
    }
}
