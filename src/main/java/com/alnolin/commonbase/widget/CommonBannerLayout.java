/*
 * Image carousel inside a LinearLayout. Each constructor inflates the banner layout and sets the
 * carousel to auto-play with a delay, with this view as its click listener. setBannerData keeps
 * the list of maps, takes one cover_pic string per entry into the image list and starts the
 * carousel. OnBannerClick then reads the stored list, picks a web page from the clicked entry's
 * content_type and opens it in BrowserActivity. Images load through the inner loader.
 */
package com.alnolin.commonbase.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonBannerLayout extends LinearLayout implements OnBannerListener {

    /**
     * Kept so that the loader and the click handler can start activities and can check whether an
     * Activity host is finishing.
     */
    private Context context;
    private Banner banner;
    /**
     * Last non-empty list passed to setBannerData. Click positions index into it, so it must stay
     * in the same order as the images.
     */
    private List<Map<String, Object>> bannerData;

    public CommonBannerLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CommonBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public CommonBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        CommonViewHolder viewHolder = CommonViewHolder.inflateWithParent(context, R.layout.layout_banner, this);
        banner = (Banner) viewHolder.getView(R.id.common_banner);
        // 设置内置样式
        banner.setBannerStyle(1);
        // 设置图片加载器，图片加载器在下方。
        banner.setImageLoader(new BannerImageLoader());
        // 设置自动轮播
        banner.isAutoPlay(true);
        // 设置轮播时间
        banner.setDelayTime(3000);
        // 设置指示器的位置
        banner.setIndicatorGravity(6);
        // 设置banner点击监听
        banner.setOnBannerListener(this);
    }


    /**
     * 设置轮播图数据
     *
     * @param bannerData
     */
    public void setBannerData(List<Map<String, Object>> bannerData) {
        // An empty list returns before anything is stored, so the data and images shown before
        // stay in place.
        if (bannerData.isEmpty()) {
            return;
        }
        this.bannerData = bannerData;
        List<String> images = new ArrayList<>();
        for (Map<String, Object> map : bannerData) {
            // Image order follows list order, so a click at position n maps back to bannerData
            // entry n.
            images.add(MapUtils.getString(map, "cover_pic"));
        }
        // 只有一张图片时不自动轮播
        if (bannerData.size() == 1) {
            // With a single entry, auto-play is switched off before start, so a list of one map
            // shows a still image.
            banner.isAutoPlay(false);
        }
        // 设置图片集合
        banner.setImages(images);
        // banner设置方法全部调用完毕时最后调用
        banner.start();
        banner.startAutoPlay();
    }


    /**
     * banner点击，按content_type跳转对应页面
     *
     * @param position 被点击的位置
     */
    @Override
    public void OnBannerClick(int position) {
        Intent intent = null;
        // Only content_type "1" (product page, by product_id) and "2" (banner page, by banner_id)
        // build an intent. Any other value leaves it null, and the click does nothing.
        switch (MapUtils.getString(bannerData.get(position), "content_type")) {
            // 商品详情
            case "1":
                intent = new Intent(context, BrowserActivity.class);
                // The current login token is added as the AppToken query parameter, so the web
                // page receives it.
                intent.putExtra("intent_string", "https://h5.example/#/shop/productDetail/" + MapUtils.getString(bannerData.get(position), "product_id") + "?AppToken=" + LoginManager.getInstance().getToken());
                break;
            // banner详情网页
            case "2":
                intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("intent_string", "https://h5.example/#/shop/bannerDetail/" + MapUtils.getString(bannerData.get(position), "banner_id") + "?AppToken=" + LoginManager.getInstance().getToken());
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }


    }

    public class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Images load only when the view's context is an Activity that is not finishing; with
            // any other context nothing is displayed. The outer view's context is checked and
            // passed on, not the loader's parameter.
            if (CommonBannerLayout.this.context instanceof Activity) {
                // Activity is finishing, don't load image.
                if (((Activity) CommonBannerLayout.this.context).isFinishing()) {
                    return;
                }
                // 图片加载
                ImageLoader.loadDefaultImage(CommonBannerLayout.this.context, (String) path, imageView);
            }
        }
    }


}
