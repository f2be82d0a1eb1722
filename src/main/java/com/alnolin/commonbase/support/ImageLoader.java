/*
 * Loads images into ImageView through Glide, turning relative paths into full server URLs and
 * choosing a drawable for each image kind. The named loaders all go through loadImage, which
 * requests a bitmap and uses the same drawable as placeholder and error image. loadCircleImage
 * passes its path to Glide without toFullUrl and crops the result into a circle with
 * CircleTransformation.
 */
package com.alnolin.commonbase.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import app.text.TextBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import com.alnolin.commonbase.R;
import com.ralrolor.projectframe.FrameConfig;

/***
 * 图片加载
 */
public class ImageLoader {
    private static void loadImage(Context context, String url, ImageView iv, int holderId, int errorId) {
        com.bumptech.glide.BitmapTypeRequest drawableTypeRequest = Glide.with(context).load(toFullUrl(url)).asBitmap();
        drawableTypeRequest.error(errorId);
        drawableTypeRequest.placeholder(holderId);
        drawableTypeRequest.into(iv);
    }

    public static void loadHeadImage(Context context, String url, ImageView iv) {

        loadImage(context, url, iv, R.drawable.icon_defaul_head, R.drawable.icon_defaul_head);
    }

    public static void loadLiveBackground(Context context, String url, ImageView iv) {

        loadImage(context, url, iv, R.drawable.icon_defalu_live_bg, R.drawable.icon_defalu_live_bg);
    }

    public static void loadDefaultImage(Context context, String url, ImageView iv) {
        loadImage(context, url, iv, R.drawable.icon_def_img, R.drawable.icon_def_img);
    }
    public static void loadGroupItemImage(Context context, String url, ImageView iv) {
        loadImage(context, url, iv, R.drawable.icon_group_item_bg, R.drawable.icon_group_item_bg);
    }

    public static void loadCircleImage(ImageView iv, Object path) {
        DrawableTypeRequest requestBuilder = Glide.with(iv.getContext())
                .load(path);
        requestBuilder.transform(new BitmapTransformation[]{new ImageLoader.CircleTransformation(iv.getContext())});
        requestBuilder.into(iv);
    }

   private static class CircleTransformation extends BitmapTransformation {
        public CircleTransformation(Context context) {
            super(context);
        }

        /**
         * Glide uses this id as the transformation's cache key, so every circle crop shares one
         * key.
         */
        @Override
        public String getId() {
            return ImageLoader.CircleTransformation.class.getName();
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            if (toTransform == null) {
                return null;
            }
            // Centre-crops to a square of the shorter side, e.g. 300×200 gives size 200 with x 50
            // and y 0, then paints a circle of radius size/2 through a clamped, anti-aliased
            // shader.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
            // A pooled bitmap of the right size is reused when Glide has one; otherwise a new one
            // is allocated.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2.0f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }
    }

    public static String toFullUrl(String url) {
        String http = "http";
        String host = "https://api.service.example/";
        // A null or empty url is returned unchanged. Any url containing "http" anywhere is kept as
        // is. Other URLs get the fixed host prefix, e.g. "img/a.png" becomes host + "img/a.png".
        // Then the configured backend takes the place of scheme, host and port.
        if (!TextUtils.isEmpty(url) && !url.contains(http) && !url.startsWith(http)) {
            url = TextBuilder.concat(host, url);
        }
        return FrameConfig.toServerUrl(url);
    }

}
