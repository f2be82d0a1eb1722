/*
 * Shows the images picked for a post as a grid that ends with an "add" tile. The constructor seeds
 * the grid with a single add tile. Tapping the add tile opens a dialog to choose the album
 * (ImageListActivity, request 0x1111) or the camera (ACTION_IMAGE_CAPTURE, request 0xFF02). Both
 * launch for a result on the host activity. Tapping an image opens FullScreenImageActivity
 * (request 0x111). The host activity handles those results and passes the picks back through
 * setItems. setItems rebuilds the list with a cap of six images and then fires the callback. The
 * camera path casts the activity to PublishStatusActivity, so it needs that host.
 */
package com.alnolin.cricle.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.CommonUtils;

import com.alnolin.commonbase.bean.PublishImage;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.imageloader.ImageListActivity;
import com.alnolin.cricle.R;
import com.alnolin.cricle.activity.FullScreenImageActivity;
import com.alnolin.cricle.activity.PublishStatusActivity;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.callback.ValueCallback;
import com.ralrolor.projectframe.util.FileUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片显示view的适配器
 *
 */

public class PublishSelectImageAdapter extends LoadMoreAdapter {
    Activity activity;

    /**
     * Holds the first two entries of R.array.ImageSelect, read when the adapter is built. The
     * dialog handler treats index 0 as the album and index 1 as the camera.
     */
    final String[] imageSelectOptions = new String[]{
            ProjectContext.instance.getResources().getStringArray(R.array.ImageSelect)[0],
            ProjectContext.instance.getResources().getStringArray(R.array.ImageSelect)[1]
    };//选择图片类型

    /**
     * Receives true after every setItems call.
     */
    private ValueCallback<Boolean> callback;


    public PublishSelectImageAdapter(Activity activity, ValueCallback<Boolean> callback /*回调*/) {
        super(activity,  R.layout.adapter_publish_select_image);
        this.activity = activity;
        PublishImage publishImage = new PublishImage();
        publishImage.setAddBtn(true);
        add(publishImage);
        this.callback = callback;
        new RelativeLayout.LayoutParams(CommonUtils.getScreenWidth(this.activity) - CommonUtils.dpToPxStatic(60.0F), CommonUtils.getScreenWidth(this.activity) - CommonUtils.dpToPxStatic(60.0F));

    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        PublishImage data = (PublishImage) item;
        ImageView imageView = (ImageView) holder.getView(R.id.SelectImage_IV);

        // Image items hold a local file path, shown through a file URI. The add tile uses a fixed
        // drawable.
        if (!data.isAddBtn()) {
            imageView.setImageURI(Uri.fromFile(new File(data.getPicture())));
        } else {
            holder.setImageResource(R.id.SelectImage_IV, R.drawable.icon_publish_image_add);
        }
        holder.setOnClickListener(R.id.SelectImage_IV,v->{
            if (data.isAddBtn()) {//添加按钮。点击之后选择图片来源
                DialogHelper.getInstance().showListDialog(activity, imageSelectOptions, index -> {//dialog
                    if (index == 0) {//从相册中选取
                        // manifest请求文件读取的权限。安卓6.0
                        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//没有权限
                            DialogHelper.getInstance().
                                    showMessageDialog(activity, "应用需要请求储存权限，获取本地图片，用于上传图片信息"
                                            , "取消", "确定", new StoragePermissionCallback(this));
                        } else {//有使用文件的权限
                            Intent intent5 = new Intent(activity, ImageListActivity.class);
                            ArrayList arrayList = new ArrayList<>();
                            // Passes the number of images already chosen by counting every item
                            // except the last, which is the add tile. For example, 3 photos plus
                            // the add tile gives getCount() 4 and a size of 3.
                            if (getCount() <= 0) {
                                arrayList =null;
                            } else {
                                for (int i = 0; i < getCount() - 1; i++) arrayList.add(getItem(i));
                            }
                            intent5.putExtra("intent_string", arrayList.size());
                            activity.startActivityForResult(intent5, 0x1111);//请求码
                        }
                    } else if (index == 1) {//拍照
                        // manifest请求相机拍照权限
                        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//没有权限
                            DialogHelper.getInstance().
                                    showMessageDialog(activity, "应用需要请求相机权限，调用相机进行图片拍摄，用于上传图片信息"
                                            , "取消", "确定", new CameraPermissionCallback(this));
                        } else {
                            try {
                                // If external storage is unavailable, the capture stops here with
                                // a toast before the camera intent is built.
                                if (CommonUtils.isExternalStorageUnavailable()) {//判断安卓手机是否可使用存储功能
                                    String info = ProjectContext.instance.getString(com.ralrolor.projectframe.R.string.SDError);
                                    ToastUtils.showToast(ProjectContext.instance, info);
                                    return;
                                }
                                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//创建一个调用手机相机的intent
                                intent1.putExtra(MediaStore.EXTRA_OUTPUT
                                        , ((PublishStatusActivity) activity).createCameraUri());
                                activity.startActivityForResult(intent1, 0xFF02);//进行拍照
                            } catch (Exception e) {
                                String info = ProjectContext.instance.getString(com.ralrolor.projectframe.R.string.OpenCameraError);
                                ToastUtils.showToast(ProjectContext.instance, info);
                                CommonUtils.logException(e);
                            }
                        }
                    }
                });
            } else {//点击展开图片
                Intent intent = new Intent(activity, FullScreenImageActivity.class);
                ArrayList<PublishImage> arrayList = getAllData();
                // The trailing add tile is dropped so that list indices match image positions.
                // Because the add tile is always last, the tapped position needs no shift.
                if(arrayList.size() == 0) return;
                if(arrayList.get(arrayList.size() - 1).isAddBtn()) arrayList.remove(arrayList.size() - 1);
                intent.putExtra("imageUrlList", arrayList);
                intent.putExtra("position", position);
                activity.startActivityForResult(intent, 0x111);
            }
        });
    }

    /**
     * Replaces all items. Under six images, all are kept and an add tile is appended, e.g. 4
     * images give 5 items and an empty list gives only the add tile. Six or more keeps the first
     * six and adds no tile, e.g. 8 images give 6 items, so no more can be added.
     */
    public void setItems(List<PublishImage> list) {
        this.clear();//清空所有数组(图片)数据
        if (list.size() >= 0 && list.size() < 6) {
            this.addAll(list);
            PublishImage data = new PublishImage();
            data.setAddBtn(true);
            this.add(data);
        } else if (list.size() >= 6) {
            this.addAll(list.subList(0, 6));
        }
        // Notifies the owner after the rebuild. A null callback is skipped.
        if(callback != null)
            callback.onReceiveValue(true);
    }

}
