/*
 * Pet home screen. loadPetInfo fetches the default pet and fills the strength ring, experience
 * bar, level and animated image, or redirects to PetChangeActivity when no pet exists. Feeding
 * goes through PetBagActivity with request 200 and adoption through PetPetBagActivity with 300,
 * and their RESULT_OK returns reload the pet. A level rise found after feeding shows a banner that
 * levelUpRunnable hides 20000 ms later. onResume refreshes the coin count from the wallet info.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.text.TextBuilder;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.RoundProgressBar;
import com.alnolin.train.R;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.Map;

public class PetHomeActivity extends BaseActivity {
    private RoundProgressBar strengthBar;
    private ProgressBar expBar;
    private ImageView petGifView;
    /**
     * Created on the UI thread with the activity, so the delayed runnables run there; both are
     * removed when leaving by the back button or backIv.
     */
    private Handler handler = new Handler();
    /**
     * Last response map; idleRunnable reads the "idle" image from it.
     */
    private Map<String,Object> petInfo;
    private int strength,basicStrength;// 体力
    /**
     * Baseline level: set on plain loads and raised when a level-up is shown, so a feeding reload
     * compares against it.
     */
    private int level;//等级
    private int newLevel;
    /**
     * Passed as "intent_string" to the shop, bag and pet bag screens.
     */
    private String petId;

    /**
     * true means the call comes after feeding: the full or eat image is picked from the new
     * strength, and the new level is compared with the stored one to show the level-up banner.
     * false means a plain load: level is taken as is, and the hungry or idle image is picked.
     */
    public void loadPetInfo(boolean levelUpdata) {
        ApiClient.getInstance().getDefaultPet("getDefaultPet",apiResult -> {
            ApiClient.getInstance().handleResult(apiResult,resultCode->{
                closeLoding();
                if(resultCode==ResultCode.SUCCESS){
                    // An empty peta_id means no pet yet, so the user is sent to pick one and this
                    // screen closes.
                    if(TextBuilder.isEmptyValue(apiResult,"peta_id")){
                        startActivity(new Intent(this,PetChangeActivity.class));
                        finish();
                    }else{
                        petInfo = apiResult.getResultMap();
                        petId = MapUtils.getString(apiResult.getResultMap(),"peta_id");
                        // For example strength 30 and basic_strength 100 give a ring at 30 of 100
                        // and the text "30/100".
                        strength = NumberUtils.parseInt(MapUtils.getString(petInfo, "strength"));
                        basicStrength = NumberUtils.parseInt(MapUtils.getString(petInfo, "basic_strength"));
                        strengthBar.setMax(basicStrength);
                        strengthBar.setProgress(strength);
                        viewUtils.setText(R.id.powerTv,strength+"/"+basicStrength);
                        //等级升级所需经验exp_update
                        int expUpdate = NumberUtils.parseInt(MapUtils.getString(apiResult.getResultMap(), "exp_update"));
                        //当前经验值
                        int expNow = NumberUtils.parseInt(MapUtils.getString(petInfo, "exp_now"));
                        // The bar fills from exp_now toward exp_update, for example 40 of 120.
                        expBar.setMax(expUpdate);
                        expBar.setProgress(expNow);
                        if(!levelUpdata){
                            level = NumberUtils.parseInt(MapUtils.getString(apiResult.getResultMap(), "level"));
                            // Zero strength shows the "hungry" animation, anything else "idle".
                            if(strength==0){
                                GifTypeRequest<String> builder = Glide.with(this)
                                                     .load(MapUtils.getString(apiResult.getResultMap(), "hungry"))
                                                     .asGif();
                                builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                                builder.into(petGifView);
                            }else{
                                GifTypeRequest<String> builder = Glide.with(this)
                                                     .load(MapUtils.getString(apiResult.getResultMap(), "idle"))
                                                     .asGif();
                                builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                                builder.into(petGifView);
                            }

                        }else{
                            // After feeding, the reloaded strength picks the image: at full
                            // strength "full", otherwise "eat". idleRunnable puts back "idle" and
                            // hides footIv after 12000 ms.
                            if(strength>=basicStrength){
                                GifTypeRequest<String> builder = Glide.with(this)
                                                     .load(MapUtils.getString(petInfo, "full"))
                                                     .asGif();
                                builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                                builder.into(petGifView);

                            }else{
                                GifTypeRequest<String> builder = Glide.with(this)
                                                     .load(MapUtils.getString(petInfo, "eat"))
                                                     .asGif();
                                builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                                builder.into(petGifView);
                            }
                            newLevel = NumberUtils.parseInt(MapUtils.getString(apiResult.getResultMap(), "level"));
                            // For example stored level 3 and reloaded level 4 show "LEVEL 4" and
                            // store 4, so the banner appears again only when level 5 is reached.
                            if(newLevel>level){

                                viewUtils.setVisible(R.id.updataBgIv,true);
                                viewUtils.setVisible(R.id.levelUpdataLayout,true);
                                viewUtils.setText(R.id.levelUpdataTv, TextBuilder.start("LEVEL ").append(newLevel).toString());
                                level = newLevel;
                                handler.postDelayed(levelUpRunnable,20000);
                            }

                        }
                        TextBuilder.setTextFromField(apiResult,"level",viewUtils,R.id.levelTv);
                        viewUtils.setText(R.id.expTv,expNow+"/"+expUpdate);

                    }

                }else{
                    // On failure the pending image swap is cancelled before the screen closes.
                    if(idleRunnable!=null){
                        handler.removeCallbacks(idleRunnable);
                    }

                    finish();
                }
            });

        });
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_pet_home;
    }

    @Override
    protected void initData() {

        // Closed again inside loadPetInfo's result callback.
        showLoding();
        // Head icon comes from the stored "icon_url" preference.
        ImageLoader.loadHeadImage(this, LoginManager.getInstance().getPref("icon_url"),(ImageView)viewUtils.getView(R.id.headIcon));
        loadPetInfo(false);

    }

    @Override
    protected void initView() {
        petGifView = (ImageView)viewUtils.getView(R.id.gifIv);
        strengthBar = (RoundProgressBar)viewUtils.getView(R.id.progressbar);
        expBar = (ProgressBar)viewUtils.getView(R.id.seekBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled returns leave the screen as it is; code 200 is the bag (feeding) screen, 300
        // the pet bag.
        if(resultCode==RESULT_OK){
            if(requestCode==200){
                //喂食返回
                // The reload picks the "full" or "eat" image once the new strength is in.
                loadPetInfo(true);
                viewUtils.setVisible(R.id.footIv,true);
                handler.postDelayed(idleRunnable,12000);
            }else if(requestCode==300){
                loadPetInfo(false);

            }

        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.backIv){
            handler.removeCallbacks(idleRunnable);
            handler.removeCallbacks(levelUpRunnable);
            finish();
        }else if(v.getId()==R.id.goldAddIv){
            //充值
            try{
                // The wallet screen is looked up by name at run time; any exception, such as the
                // class being absent, is swallowed and the tap does nothing.
                viewUtils.startActivity(this, Class.forName("com.alnolin.mine.ui.activity.MyWalletActivity"));
            }catch (Exception e){
            }

        }else if(v.getId()==R.id.shopIv){
            //商店
            Intent intent = new Intent(this,PetShopActivity.class);
            intent.putExtra("intent_string",petId);
            startActivity(intent);

        }else if(v.getId()==R.id.bagIv){
            //喂养
            Intent intent = new Intent(this,PetBagActivity.class);
            intent.putExtra("intent_string",petId);
            // Request code 200 routes the bag's result to the feeding reload in onActivityResult.
            startActivityForResult(intent,200);
        }else if(v.getId()==R.id.petBagIv){
            Intent intent = new Intent(this,PetPetBagActivity.class);
            intent.putExtra("intent_string",petId);
            // Request code 300 routes the pet bag's result to a plain reload.
            startActivityForResult(intent,300);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the pending image swap and banner hiding so they don't touch views after leaving.
        handler.removeCallbacks(idleRunnable);
        handler.removeCallbacks(levelUpRunnable);
        finish();
    }

    Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the swap if the activity is already closing.
            if(isFinishing()){
                handler.removeCallbacks(idleRunnable);
                return;
            }
            // PetHomeActivity.this is needed because inside the anonymous Runnable "this" is the
            // Runnable, not a context.
            GifTypeRequest<String> builder = Glide.with(PetHomeActivity.this)
                                 .load(MapUtils.getString(petInfo, "idle"))
                                 .asGif();
            builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            builder.into(petGifView);
            viewUtils.setVisible(R.id.footIv,false);
        }
    };

    /**
     * Hides the level-up banner views that loadPetInfo shows after a level rise.
     */
    Runnable levelUpRunnable = new Runnable() {
        @Override
        public void run() {
            if(isFinishing()){
                handler.removeCallbacks(levelUpRunnable);
                return;
            }
            viewUtils.setVisible(R.id.updataBgIv,false);
            viewUtils.setVisible(R.id.levelUpdataLayout,false);
        }
    };

    @Override
    public void onDateReceiver(ApiResult apiResult) {
        super.onDateReceiver(apiResult);
        if("PET_EAT".equals(apiResult.getTaskId())){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoding();
        ApiClient.getInstance().getWalletInfo("walletInfo",apiResult->{
            ApiClient.getInstance().handleResult(apiResult,resultCode->{
                closeLoding();
                if(resultCode==ResultCode.SUCCESS){
                    TextBuilder.setTextFromField(apiResult,"credits",viewUtils,R.id.goldTv);
                }else{
                    ToastUtils.showResultError(resultCode);
                }
            });
        });
    }


}
