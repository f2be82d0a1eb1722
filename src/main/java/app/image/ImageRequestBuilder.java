/*
 * Holds the settings for one image load and runs it with Glide as a bitmap request into an
 * ImageView.
 */
package app.image;

import android.content.Context;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;

/**
 * One image load (Glide): placeholder while loading, error picture when it fails.
 */
public class ImageRequestBuilder {
    private final Context context;
    private final String url;
    /**
     * 0 means not set; into then leaves Glide's default for that case.
     */
    private int placeholder;
    private int error;

    ImageRequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public ImageRequestBuilder setPlaceholder(int resId) {
        placeholder = resId;
        return this;
    }

    public ImageRequestBuilder setError(int resId) {
        error = resId;
        return this;
    }

    public void into(ImageView view) {
        // The stored URL is completed by ImageLoader.toFullUrl first, and Glide.with ties the
        // request to the given context.
        BitmapTypeRequest<String> request = Glide.with(context).load(ImageLoader.toFullUrl(url)).asBitmap();
        if (placeholder != 0) {
            request.placeholder(placeholder);
        }
        if (error != 0) {
            request.error(error);
        }
        request.into(view);
    }
}
