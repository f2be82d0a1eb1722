/*
 * Shows the top three entries of a ranking list in a fixed header layout, one slot per entry with
 * a name, a head image and a calorie value. Each constructor inflates the layout into this view
 * and keeps a view holder, and setData then writes the list's first three maps into the three
 * slots by index.
 */
package com.alnolin.mine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.List;
import java.util.Map;

public class RankingHeadView extends RelativeLayout {
    private Context context;
    private CommonViewHolder viewHelper;

    public RankingHeadView(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        // The layout is inflated with this view as its parent, and the returned holder is the only
        // handle setData uses to reach the child views; every constructor calls this, so
        // viewHelper is set before setData can run.
        viewHelper = CommonViewHolder.inflateWithParent(context, R.layout.layout_ranking_heard, this);
    }

    public void setData(List<Map<String, Object>> data) {
        // With fewer than three entries nothing is written and the header keeps whatever it showed
        // before; entries after the third are ignored. Entry 0 fills the views ending in 1, entry
        // 1 those ending in 2, and entry 2 those ending in 3.
        if (data.size() >= 3) {
            viewHelper.setText(R.id.nameTv1, MapUtils.getString(data.get(0), "username"));
            ImageLoader.loadHeadImage(context, MapUtils.getString(data.get(0), "icon_url"), (ImageView) viewHelper.getView(R.id.headIcon1));
            viewHelper.setText(R.id.kcalTv1, MapUtils.getString(data.get(0), "calorie"));

            viewHelper.setText(R.id.nameTv2, MapUtils.getString(data.get(1), "username"));
            ImageLoader.loadHeadImage(context, MapUtils.getString(data.get(1), "icon_url"), (ImageView) viewHelper.getView(R.id.headIcon2));
            viewHelper.setText(R.id.kcalTv2, MapUtils.getString(data.get(1), "calorie"));

            viewHelper.setText(R.id.nameTv3, MapUtils.getString(data.get(2), "username"));
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(2), "icon_url"), (ImageView) viewHelper.getView(R.id.headIcon3));
            viewHelper.setText(R.id.kcalTv3, MapUtils.getString(data.get(2), "calorie"));
        }
    }

    public RankingHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public RankingHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayout();
    }
}
