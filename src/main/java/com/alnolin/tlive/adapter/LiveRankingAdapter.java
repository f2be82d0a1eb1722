/*
 * Binds one user's ranking row per list position, showing the rank number, head image, user name
 * and a distance value. The rank is derived from the position, and the top three positions are
 * highlighted.
 */
package com.alnolin.tlive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.tlive.R;
import com.alnolin.tlive.bean.UserRanking;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.widget.image.CircleImageView;

public class LiveRankingAdapter extends LoadMoreAdapter<UserRanking> {
    private Context context;

    public LiveRankingAdapter(Context context) {
        super(context, R.layout.adapter_live_ranking);
        this.context = context;
    }

    @Override
    protected void convert(CommonViewHolder viewHelper, UserRanking userRanking, int position) {
        CircleImageView iconImg = (CircleImageView) viewHelper.getView(R.id.headIcon);
        // Positions 0 to 2 are coloured orange and all others white. Both branches set a colour
        // because holders are reused.
        if (position < 3) {
            viewHelper.setTextColor(R.id.numTv, Color.parseColor("#F5A623"));
        } else {
            viewHelper.setTextColor(R.id.numTv, Color.parseColor("#FFFFFF"));
        }
        ImageLoader.loadHeadImage(context, userRanking.getIcon(), iconImg);
        // The displayed rank is position + 1, so position 0 shows "1".
        viewHelper.setText(R.id.numTv, position + 1 + "");
        viewHelper.setText(R.id.nameTv, userRanking.getUserName());
        TextView kcalNumTv = (TextView) viewHelper.getView(R.id.kcalNum);
        // Appending "" turns the value into text before it reaches setText.
        kcalNumTv.setText(userRanking.getDistance() + "");
    }
}
