/*
 * Shows the images passed in under imageUrlList as swipeable pages, starting at the given position
 * and showing an index/total counter. The user can delete the current image after a confirm
 * dialog. Deleting marks the screen as changed, so leaving by back or by the left nav button
 * returns the shortened list to the caller. With no deletions, no result is set.
 */
package com.alnolin.cricle.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alnolin.commonbase.bean.PublishImage;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.cricle.R;
import com.alnolin.cricle.adapter.ImagePagerAdapter;

import java.util.ArrayList;

public class FullScreenImageActivity extends BaseActivity {
    private ViewPager viewPager;
    private ArrayList<PublishImage> imageList;
    private int position;
    /**
     * Set by the first deletion and never cleared; finishWithResult uses it to decide whether to
     * set a result.
     */
    private boolean deleted;

    private ImagePagerAdapter adapter;

    @Override
    protected int setContentById() {
        return R.layout.activity_full_screen_image;
    }

    @Override
    protected void initData() {
        // viewPager is assigned in initView, so this code needs initView to have run first.
        imageList = (ArrayList<PublishImage>) getIntent().getSerializableExtra("imageUrlList");
        position = getIntent().getIntExtra("position", 0);
        adapter = new ImagePagerAdapter(imageList, this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewUtils.setText(R.id.textNum, position + 1 + "/" + imageList.size());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps position in step with the pager, since deleteCurrentImage clamps this
                // value after a removal.
                position = i;
                viewUtils.setText(R.id.textNum, i + 1 + "/" + imageList.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    public void onClick(View v) {
    	if(v.getId()==R.id.NavBar_LeftFirst){
    		finishWithResult();
    	}else if(v.getId()==R.id.deleIV){
    		DialogHelper.getInstance().showMessageDialog(this, getString(R.string.FullScreenImageActivity_text1), getString(R.string.Cancel)
    				, getString(R.string.Confirm), new DialogHelper.DialogListener(){
						@Override
						public void onButtonClick(DialogHelper.ButtonAction which) {
							// Only the right, confirm button deletes.
							if (which == DialogHelper.ButtonAction.RIGHT) {
								deleteCurrentImage();
							}
						}
    				});
    	}
    }

    public void deleteCurrentImage() {
        deleted = true;
        imageList.remove(viewPager.getCurrentItem());
        // Deleting the last image closes the screen and returns the empty list.
        if (imageList.size() == 0) {
            finishWithResult();
            return;
        }
        // With three images and index 2 removed, the size becomes 2 and position 2 is past the
        // end, so it drops to 1; a lower index keeps its value and now shows the next image.
        if (position > imageList.size() - 1) {
            position--;
        }
        // A new adapter over the shortened list replaces the old one, then the pager moves back to
        // the clamped position.
        adapter = new ImagePagerAdapter(imageList, this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewUtils.setText(R.id.textNum, viewPager.getCurrentItem() + 1 + "/" + imageList.size());
    }

    public void finishWithResult() {
        if (deleted) {
            Intent intent = new Intent();
            // The list goes back under intent_bean with RESULT_OK.
            intent.putExtra("intent_bean", imageList);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path, so deletions are still reported.
        finishWithResult();
    }


}
