/*
 * Lists pet shop items, each showing a picture, the strength it adds and its credit cost, and buys
 * items for the given user. A tap on the shop icon goes to PetBuyClickListener. showBuyDialog asks
 * for a quantity, and buyPet sends the order through ApiClient with a loading dialog shown
 * meanwhile.
 */
package com.alnolin.train.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PetShopAdapter extends BaseFooterAdapter {
    Activity activity;
    private String userId;

    public PetShopAdapter(Context context, String userId) {
        super(context, R.layout.adapter_pet_shop);
        // The context must be an Activity, since both dialogs are shown on it.
        activity = (Activity) context;
        this.userId = userId;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        // The raw Map cast is unchecked; rows are expected to be string-keyed maps.
        bindPet(holder, (Map) item);
    }

    protected void bindPet(CommonViewHolder holder, Map<String, Object> petMap) {
        final Map<String, Object> map = petMap;
        ImageLoader.loadDefaultImage(context, MapUtils.getString(map, "pet_pic"), (ImageView) holder.getView(R.id.picIv));
        holder.setText(R.id.numTv, "+" + MapUtils.getString(map, "strength"));
        holder.setText(R.id.goldTv, MapUtils.getString(map, "consume_credit"));
        holder.setOnClickListener(R.id.shopIv, new PetBuyClickListener(this, map));
    }

    // Asks for the quantity, then buys the item
    void showBuyDialog(Map<String, Object> map) {
        DialogHelper.getInstance().showPetShopDialog(activity, map, value -> buyPet(map, value));
    }

    /**
     * Sends one order line as a JSON array: petm_id "7" and value 3 give
     * [{"petm_id":"7","quantity":3}]. If building the object throws, the array stays empty and the
     * request is still sent.
     */
    public void buyPet(Map<String, Object> map, int value) {
        Log.e("Debug-E", "value: " + value);
        String petmId = MapUtils.getString(map, "petm_id");
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("petm_id", petmId);
            jsonObject.put("quantity", value);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogHelper.getInstance().showLoadingDialog(activity);
        ApiClient.getInstance().buyPetItems("buyItems", userId, jsonArray.toString(), result -> ApiClient.getInstance().handleResult(result, code -> {
            // The loading dialog is closed before either outcome is reported, whatever the result
            // code.
            DialogHelper.getInstance().dismissDialog();
            if (code == ResultCode.SUCCESS) {
                ToastUtils.show(ProjectContext.appContext, "购买成功");
            } else {
                ToastUtils.showError(code);
            }
        }));
    }


}
