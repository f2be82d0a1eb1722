/*
 * Shows a post's pictures in a ViewPager with a close button and a position counter. initView
 * finds the pager and wires the close button. initData uses that pager, so it relies on initView
 * having run first. It reads the extras, checks the start index, installs PhotoPagerAdapter and
 * keeps the counter in step through a page-change listener.
 */
package com.alnolin.commonbase.ui.activity;

import android.support.v4.view.ViewPager;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.adapter.PhotoPagerAdapter;
import com.alnolin.commonbase.bean.PicItem;

import java.util.ArrayList;

/**
 * Full-screen gallery of a post's pictures. Extras: "intent_bean" the ArrayList of PicItem (may
 * be missing), "intent_int" the index to open at. The counter reads "2/5".
 */
public class ImagePreviewActivity extends BaseActivity {
    private ViewPager viewPager;
    private ArrayList<PicItem> pictures;

    @Override
    protected int setContentById() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) viewUtils.getView(R.id.view_pager);
        viewUtils.setOnClickListener(R.id.closeIv, v -> finish());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        // A missing extra gives null, which is replaced by an empty list so the pager and counter
        // still work.
        pictures = (ArrayList<PicItem>) getIntent().getSerializableExtra("intent_bean");
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("intent_int", 0);
        // An index out of range falls back to 0, e.g. 7 with 5 pictures, or any index with an
        // empty list.
        if (position < 0 || position >= pictures.size()) {
            position = 0;
        }
        viewPager.setAdapter(new PhotoPagerAdapter(pictures, this));
        viewPager.setCurrentItem(position);
        // The listener is added after setCurrentItem, so the first label is set here directly.
        showIndex(position);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                showIndex(index);
            }
        });
    }

    private void showIndex(int index) {
        // An empty list shows a blank counter instead of "1/0".
        viewUtils.setText(R.id.textNum, pictures.isEmpty() ? "" : (index + 1) + "/" + pictures.size());
    }
}
