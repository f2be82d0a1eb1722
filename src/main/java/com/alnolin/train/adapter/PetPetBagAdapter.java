/*
 * Lists pets in two states keyed on isadopt. A value of "0" marks a pet not yet adopted, shown
 * with its credit cost and the buy button image; any other value marks an owned pet, shown with
 * different images. Tapping the button either adopts the pet through adoptPet and notifies the
 * optional OnAdoptListener, or makes an owned pet the default through setDefaultPet and closes the
 * hosting activity with RESULT_OK. The context must be an Activity; it hosts the loading dialog
 * and is the one that gets finished.
 */
package com.alnolin.train.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.Map;

public class PetPetBagAdapter extends BaseFooterAdapter {
    private Activity activity;
    /**
     * May be null; the adopt success path checks for that before calling it.
     */
    private OnAdoptListener listener;

    public interface OnAdoptListener {
        public void onAdopted();
    }

    public PetPetBagAdapter(Context context, OnAdoptListener listener) {
        super(context, R.layout.adapter_pet_pet_bag);
        this.activity = (Activity) context;
        this.listener = listener;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object object, int position) {
        final Map map = (Map) object;
        ImageLoader.loadDefaultImage(this.context, MapUtils.getString(map, "pet_pic"), (ImageView) holder.getView(R.id.picIv));
        if ("0".equals(MapUtils.getString(map, "isadopt"))) {
            // A cost of exactly "0" is shown as the word "免费" instead of the number. Any other
            // value, including an empty one, is shown as it is.
            if ("0".equals(MapUtils.getString(map, "consume_credit"))) {
                holder.setText(R.id.stateTv, "免费");
            } else {
                holder.setText(R.id.stateTv, MapUtils.getString(map, "consume_credit"));
            }
            holder.setVisible(R.id.goldIv, true);
            holder.setImageResource(R.id.bgIv, R.drawable.icon_pet_pet_bag_other);
            holder.setImageResource(R.id.nameBgIv, R.drawable.icon_pet_pet_bag_other_bg);
            holder.setImageResource(R.id.buyIv, R.drawable.icon_pet_pet_bag_buy);
        } else {
            holder.setText(R.id.stateTv, "已拥有");
            holder.setVisible(R.id.goldIv, false);
            holder.setImageResource(R.id.bgIv, R.drawable.icon_pet_pet_bag_my);
            holder.setImageResource(R.id.nameBgIv, R.drawable.icon_pet_pet_bag_my_bg);
            holder.setImageResource(R.id.buyIv, R.drawable.icon_pet_pet_bag_chage);
        }
        // The branch is chosen from isadopt at tap time. Adopting sends petm_id and setting the
        // default sends peta_id, so each row must carry the key for its own state.
        holder.setOnClickListener(R.id.buyIv, v -> {
            if ("0".equals(MapUtils.getString(map, "isadopt"))) {
                String petm_id = MapUtils.getString(map, "petm_id");
                DialogHelper.getInstance().showLoadingDialog(PetPetBagAdapter.this.activity);
                ApiClient.getInstance().adoptPet("adoptPet", petm_id, result -> {
                    ApiClient.getInstance().handleResult(result, code -> {
                        DialogHelper.getInstance().dismissDialog();
                        if (code == ResultCode.SUCCESS) {
                            // The adapter does not change any rows after an adoption; the only
                            // effect here is the listener call.
                            if (listener != null) {
                                listener.onAdopted();
                            }
                        } else {
                            ToastUtils.showError(code);
                        }
                    });
                });
                return;
            } else {
                String peta_id = MapUtils.getString(map, "peta_id");
                DialogHelper.getInstance().showLoadingDialog(PetPetBagAdapter.this.activity);
                ApiClient.getInstance().setDefaultPet("getDefaultPet", peta_id, result -> {
                    ApiClient.getInstance().handleResult(result, code -> {
                        DialogHelper.getInstance().dismissDialog();
                        if (code == ResultCode.SUCCESS) {
                            // Finishing returns that result to the screen that opened this list.
                            PetPetBagAdapter.this.activity.setResult(Activity.RESULT_OK);
                            PetPetBagAdapter.this.activity.finish();
                        } else {
                            ToastUtils.showError(code);
                        }
                    });
                });
                return;
            }
        });
    }
}
