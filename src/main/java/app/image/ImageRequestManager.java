package app.image;

import android.content.Context;

/**
 * Entry of the small image-request API: with(context).load(url).build() gives a request that is
 * finished with placeholder/error and loaded into an ImageView.
 */
public final class ImageRequestManager {
    private final Context context;
    private String url;

    private ImageRequestManager(Context context) {
        this.context = context;
    }

    public static ImageRequestManager with(Context context) {
        return new ImageRequestManager(context);
    }

    /** A relative URL gets the image host (ImageLoader.toFullUrl). */
    public ImageRequestManager load(String url) {
        this.url = url;
        return this;
    }

    public ImageRequestBuilder build() {
        return new ImageRequestBuilder(context, url);
    }
}
