package com.alnolin.commonbase.support;

import android.view.View;

public final class HideViewClickListener implements View.OnClickListener {
    private final View view;

    public HideViewClickListener(View view) {
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
     // Hides the view given to the constructor, not the clicked one.
     this.view.setVisibility(View.GONE);
    }
}
