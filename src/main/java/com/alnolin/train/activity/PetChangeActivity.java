/*
 * Lets the user pick a pet to adopt. initData loads the market's pet list and shows the first
 * pet's GIF. The left and right arrows step petIndex through petList within its bounds, and
 * tapping the GIF adopts that pet's petm_id, then opens PetHomeActivity. PetHomeActivity sends the
 * user here when the default pet has no peta_id.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.train.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.List;
import java.util.Map;

public class PetChangeActivity extends BaseActivity{
    /**
     * Position in petList of the pet on screen; the arrow handlers keep it between 0 and size
     * minus 1.
     */
    private int petIndex = 0;
    /**
     * Null until the market request succeeds; the right-arrow and tap handlers check for that.
     */
    private List<Map<String,Object>> petList;
    private ImageView petImage;



    @Override
    protected int setContentById() {
        return R.layout.activity_pet_change;
    }



    @Override
    protected void initData() {
        // On success stores "petItems" and shows the first pet; on any failure the screen closes
        // without a toast.
        ApiClient.getInstance().getPetsMarket("getDefaultPet","0",1,apiResult1 -> {
            ApiClient.getInstance().handleResult(apiResult1,resultCode->{
                closeLoding();
                if(resultCode==ResultCode.SUCCESS){
                    petList = MapUtils.getList(apiResult1.getResultMap(), "petItems");
                    if(petList.size()>0){
                        petIndex = 0;
                        GifTypeRequest<String> builder = Glide.with(this)
                                             .load(MapUtils.getString(petList.get(petIndex), "pet_pic"))
                                             .asGif();
                        // SOURCE caches the original downloaded GIF data on disk rather than
                        // resized results.
                        builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                        builder.into(petImage);
                    }
                }else {
                    finish();
                }

            });

        });
    }

    @Override
    protected void initView() {
        petImage = (ImageView)viewUtils.getView(R.id.gifIv);

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.backIv){
            finish();
        }else if(v.getId()==R.id.leftIv){
            //左
            if(petIndex<=0){
                return;
            }
            // At index 0 the left arrow does nothing; otherwise it steps back one and loads that
            // pet's "pet_pic".
            petIndex-=1;

            GifTypeRequest<String> builder = Glide.with(this)
                                 .load(MapUtils.getString(petList.get(petIndex), "pet_pic"))
                                 .asGif();
            builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            builder.into(petImage);
        }else if(v.getId()==R.id.rightIv){
            // With 3 pets, index 2 is already the last (2 ≥ 3 - 1), so the right arrow stops
            // there.
            if(petList==null||petIndex>=petList.size()-1){
                return;
            }
            petIndex+=1;
            GifTypeRequest<String> builder = Glide.with(this)
                                 .load(MapUtils.getString(petList.get(petIndex), "pet_pic"))
                                 .asGif();
            builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            builder.into(petImage);

        }else if(v.getId()==R.id.gifIv){
            // Bounds checks before reading petList, so a tap before the list arrives or on an
            // empty list does nothing.
            if(petList==null||petIndex>petList.size()-1){
                return;
            }
            if(petIndex<0){
                return;
            }
            String petmId = MapUtils.getString(petList.get(petIndex), "petm_id");
            showLoding();
            // On success opens the pet home and finishes, so back does not return to this picker.
            ApiClient.getInstance().adoptPet("getDefaultPet",petmId,apiResult -> {
                ApiClient.getInstance().handleResult(apiResult,resultCode->{
                    closeLoding();
                    if(resultCode==ResultCode.SUCCESS){
                        Intent intent = new Intent(this,PetHomeActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        ToastUtils.showResultError(resultCode);
                    }

                });

            });
        }
    }
}
