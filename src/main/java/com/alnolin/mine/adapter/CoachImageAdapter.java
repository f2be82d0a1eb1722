/*
 * Shows coach pictures in a list; tapping one opens a full-screen dialog where a PhotoView zooms
 * out from the thumbnail's position on screen. The tap handler inflates the shared photo layout,
 * sizes the dialog window to the display, and captures the thumbnail's geometry as an Info. It
 * then starts the background fade-in and the PhotoView animation from that Info. Tapping the
 * enlarged photo hands the same Info, the fade-out and the dialog to
 * DialogHelper.showPhotoAnimation, so opening and closing animate between the same two rectangles.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.Map;

public class CoachImageAdapter extends LoadMoreAdapter
{
    private Activity activity;
    
    public CoachImageAdapter(Activity activity)
    {
        super(activity, R.layout.adapter_coach_image);
        this.activity = activity;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position)
    {
        Map<String, Object> map = (Map<String, Object>) item;
        ImageLoader.loadDefaultImage(activity, MapUtils.getString(map, "banner_pic"), (ImageView) holder.getView(R.id.iv));
        // show the picture full screen, animating from the thumbnail
        holder.setOnClickListener(R.id.iv, (view) -> {
            DialogHelper dialogHelper = DialogHelper.getInstance();
            ImageView imageView = (ImageView) holder.getView(R.id.iv);
            String url = MapUtils.getString(map, "banner_pic");
            CommonViewHolder dialogHolder = CommonViewHolder.inflate(activity, com.alnolin.commonbase.R.layout.show_photoview_layout);
            Dialog dialog = dialogHelper.showDialog(activity, dialogHolder.getItemView(), com.alnolin.commonbase.R.style.BaseDialog, 0.8F);
            // The window attributes take the full display width and height in pixels, so the photo
            // layout covers the whole screen.
            dialog.getWindow().getAttributes().width = activity.getResources().getDisplayMetrics().widthPixels;
            dialog.getWindow().getAttributes().height = activity.getResources().getDisplayMetrics().heightPixels;
            FrameLayout parentView = (FrameLayout) dialogHolder.getView(com.alnolin.commonbase.R.id.parent_view);
            View bgView = dialogHolder.getView(com.alnolin.commonbase.R.id.bg_view);
            PhotoView photoView = (PhotoView) dialogHolder.getView(com.alnolin.commonbase.R.id.photo_view);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
            fadeIn.setDuration(260L);
            Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
            fadeOut.setDuration(260L);
            // The thumbnail's geometry is captured before any loading, so both animaFrom and the
            // closing animation start from where the row image sits.
            Info info = PhotoView.getImageViewInfo(imageView);
            if (url != null)
            {
                // With a URL, the full image is loaded into the PhotoView 200 ms later, after the
                // entry animation has started. With no URL, the thumbnail's current bitmap is
                // reused, which requires its drawable to be a BitmapDrawable.
                new Handler().postDelayed(() -> ImageLoader.loadDefaultImage(activity, url, photoView), 200L);
            }
            else
            {
                photoView.setImageBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());
            }
            parentView.setVisibility(View.VISIBLE);
            bgView.setVisibility(View.VISIBLE);
            photoView.enable();
            bgView.startAnimation(fadeIn);
            photoView.animaFrom(info);
            photoView.setOnClickListener((v) -> dialogHelper.showPhotoAnimation(bgView, fadeOut, dialog, photoView, info, parentView, v));
            // Window animations are switched off, so the only visible transition is the fade and
            // zoom started above.
            dialog.getWindow().setWindowAnimations(com.alnolin.commonbase.R.style.noAnimation);
            dialog.show();
        });
    }

}
