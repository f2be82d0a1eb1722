package com.alnolin.train.widget;

import android.content.Context;

import com.alnolin.train.R;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;

/**
 * The pull-to-refresh header of the training home: the refresh library's Mooc-style header
 * filling the app icon with the bar colour as the user pulls.
 */
public class AppRefreshViewHolder extends BGAMoocStyleRefreshViewHolder {

    public AppRefreshViewHolder(Context context, boolean loadingMoreEnabled) {
        super(context, loadingMoreEnabled);
        setOriginalImage(R.drawable.ic_launcher);
        setUltimateColor(R.color.colorStateBarBg);
    }
}
