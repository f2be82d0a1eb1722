/*
 * Lists pet items from the bag and feeds the tapped one to the pet. A loading dialog is shown,
 * usePetItem is called with "PET_EAT" and the row's petb_id, and onEatResponse updates the list
 * from the result. The constructor casts its context to Activity, which then hosts the loading
 * dialog.
 */
package com.alnolin.train.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.Map;

public class PetBagAdapter extends BaseFooterAdapter {
    Activity activity;
    private String category;

    public PetBagAdapter(Context context, String category) {
        super(context, R.layout.adapter_pet_bag);
        this.activity = (Activity) context;
        this.category = category;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object obj, int position) {
        Map map = (Map) obj;
        PetBagAdapter.this.bindPet(holder, map);
    }

    /**
     * The quantity is shown after an "x" and the strength after the "体力值" label. A tap anywhere on
     * rootLayout feeds that item.
     */
    protected void bindPet(CommonViewHolder holder, Map item) {
        ImageLoader.loadDefaultImage(this.context, MapUtils.getString(item, "pet_pic"), (ImageView) holder.getView(R.id.picIv));
        holder.setText(R.id.numTv, "x" + MapUtils.getString(item, "quantity"));
        holder.setText(R.id.nameTv, MapUtils.getString(item, "pet_name"));
        holder.setText(R.id.powerTv, "体力值" + MapUtils.getString(item, "strength"));
        holder.setOnClickListener(R.id.rootLayout, view -> feedPet(item));
    }

    private void feedPet(Map item) {
        DialogHelper.getInstance().showLoadingDialog(activity);
        ApiClient.getInstance().usePetItem("PET_EAT", MapUtils.getString(item, "petb_id"), result -> onEatResponse(item, result));
    }

    /**
     * On success one unit is used up. A quantity of 3 is written back as the integer 2 and the row
     * is replaced in place, while a quantity of 1 or less removes the row. After the list changes,
     * the ApiResult is passed to BaseContext.instance.post. On failure the list is left unchanged
     * and the error is shown.
     */
    public void onEatResponse(Map item, ApiResult result) {
        ApiClient.getInstance().handleResult(result, code -> {
            DialogHelper.getInstance().dismissDialog();
            if (code == ResultCode.SUCCESS) {
                ToastUtils.showToast(ProjectContext.instance, "喂食成功");
                int num = NumberUtils.parseNumber(MapUtils.getString(item, "quantity"));
                if (num > 1) {
                    item.put("quantity", num - 1);
                    replaceItem(item, item);
                } else {
                    removeItem(item);
                }
                BaseContext.instance.post(result);
            } else {
                ToastUtils.showError(code);
            }
        });
    }

}
