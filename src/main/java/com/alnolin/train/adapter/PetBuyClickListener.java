package com.alnolin.train.adapter;

import android.view.View;

import java.util.Map;

/**
 * The buy button of a pet-shop row: asks its adapter for the quantity dialog of that item.
 */
class PetBuyClickListener implements View.OnClickListener {
    final PetShopAdapter adapter;
    final Map<String, Object> item;

    PetBuyClickListener(PetShopAdapter adapter, Map<String, Object> item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.showBuyDialog(item);
    }
}
