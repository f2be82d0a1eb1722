/*
 * Binds the opponents in a challenge. Each row shows the user's head image, name and completion
 * rate plus a failure marker, and tapping the head image opens that user's homepage. Row values
 * are read as strings from a map through MapUtils.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.widget.image.CircleImageView;

import java.util.Map;

public class ChallengeOpponentAdapter extends LoadMoreAdapter {
    private Context context;

    public ChallengeOpponentAdapter(Context context) {
        super(context, R.layout.adapter_challenge_perpeo);
        this.context = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;

        CircleImageView circleImageView = (CircleImageView) holder.getView(R.id.headIcon);
        ImageLoader.loadHeadImage(context, MapUtils.getString(map, "icon_url"), circleImageView);
        holder.setText(R.id.nameTv, MapUtils.getString(map, "username"));
        ProgressBar seekBar = (ProgressBar) holder.getView(R.id.seekBar);

        // An empty complete_rate sets the bar to 0; otherwise the raw value goes to the bar
        // unchanged.
        if (TextUtils.isEmpty(MapUtils.getString(map, "complete_rate"))) {
            seekBar.setProgress(0);
        } else {
            seekBar.setProgress(NumberUtils.toInt(MapUtils.getString(map, "complete_rate")));
        }

        // The label divides the raw rate by ten while the bar keeps the raw value, so a
        // complete_rate of 755 shows 75.5% before NumberUtils.format is applied.
        holder.setText(R.id.seekBarTv, NumberUtils.format(NumberUtils.toInt(MapUtils.getString(map, "complete_rate")) / 10f) + "%");

        // Only the exact string "0" hides the failure overlay and text; a missing value or any
        // other value shows them.
        if ("0".equals(MapUtils.getString(map, "challenge_fail"))) {
            holder.setVisible(R.id.headIconTm, false);
            holder.setVisible(R.id.tvNo, false);
        } else {
            holder.setVisible(R.id.headIconTm, true);
            holder.setVisible(R.id.tvNo, true);
        }

        holder.setOnClickListener(R.id.headIcon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // istrainer "1" opens the coach homepage and anything else opens the ordinary
                // homepage; both get user_id as intent_string. The activities are loaded by class
                // name, so this module needs no compile-time reference to them. If the class can't
                // be found, the tap throws a NullPointerException.
                if ("1".equals(MapUtils.getString(map, "istrainer"))) {
                    try {
                        context.startActivity(new Intent(context, Class.forName("com.alnolin.mine.ui.activity.CoachHomepageActivity"))
                                .putExtra("intent_string", MapUtils.getString(map, "user_id")));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                } else {
                    try {
                        context.startActivity(new Intent(context, Class.forName("com.alnolin.mine.ui.activity.HomepageActivity"))
                                .putExtra("intent_string", MapUtils.getString(map, "user_id")));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                }
            }
        });
    }

}
