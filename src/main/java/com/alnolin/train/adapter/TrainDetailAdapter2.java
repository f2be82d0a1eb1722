/*
 * Binds a day-by-day training plan. Each map item gives a day number, a type icon, an HTML
 * description and an optional list of equipment tasks, which are inflated as child views inside
 * the row. The constructor requires the Context to be a BaseActivity, which is then used for image
 * loading, string resources and inflation. Binding is skipped entirely once that activity is
 * finishing.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.train.R;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.util.MapUtils;

import app.text.TextBuilder;

import java.util.ArrayList;
import java.util.Map;

public class TrainDetailAdapter2 extends LoadMoreAdapter {

    private BaseActivity activity;
    public TrainDetailAdapter2(Context context) {
        super(context, R.layout.adapter_train_detail);
        // Throws ClassCastException if the context is not a BaseActivity.
        activity = (BaseActivity)context;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object itemData, int position) {
        Map<?,?> map = (Map<?,?>) itemData;
        // When the activity is finishing, the holder is left untouched and keeps whatever it
        // showed before.
        if (!activity.isFinishing()) {
            String state = MapUtils.getString(map, "status");
            // Debug log that writes status followed by equ_name, twice.
            Log.d("Debug-D", TextBuilder.newBuilder("state:|").append(state).append(MapUtils.getString(map,"equ_name")).append("|").append(state).append(MapUtils.getString(map, "equ_name")).toString());
            View view1 = holder.getView(R.id.line);
            view1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Row 0 hides its connector line. Other positions show it.
            if (position == 0) {
                view1.setVisibility(View.GONE);
            } else {
                view1.setVisibility(View.VISIBLE);
            }
            //图片加载
            ImageView imageView = (ImageView) holder.getView(R.id.typeIv);
            // dstype_icon is loaded into typeIv. The next steps fill dayTv by putting daysort into
            // the TrainDetailActivity_text1 format, and fill contentTv by parsing daysport_desc as
            // HTML.
            ImageLoader.loadDefaultImage(activity, MapUtils.getString(map, "dstype_icon"), imageView);
            //第几天
            holder.setText(R.id.dayTv, String.format(activity.getString(R.string.TrainDetailActivity_text1), MapUtils.getString(map, "daysort")));
            //计划内容
            holder.setText(R.id.contentTv, Html.fromHtml(MapUtils.getString(map, "daysport_desc")));
            //是否完成计划
            holder.setVisible(R.id.complenteIv, false);

            // A null or empty daysportEqus hides ll_equs; otherwise ll_equs is shown and rebuilt.
            ArrayList<Map<?, ?>> equList = MapUtils.getList(map, "daysportEqus");
            if(equList!=null&&equList.size()!=0){
                holder.setVisible(R.id.ll_equs,true);
                // Each entry inflates one item_equ_list_layout into the emptied ll_equs, in list
                // order.
                ((ViewGroup) holder.getView(R.id.ll_equs)).removeAllViews();
                for (Map<?, ?> itemMap : equList){
                    ViewGroup layout = (ViewGroup) holder.getView(R.id.ll_equs);
                    // Inflated without a parent and then added to ll_equs. The layout is looked up
                    // again on each pass, but it is the same view every time.
                    View view = LayoutInflater.from(activity).inflate(R.layout.item_equ_list_layout, null);
                    TextView name = (TextView)view.findViewById(R.id.tv_name);
                    TextView time = (TextView)view.findViewById(R.id.tv_time);
                    TextView desc = (TextView)view.findViewById(R.id.tv_desc);
                    ImageView status = (ImageView)view.findViewById(R.id.iv_status);
                    name.setText(MapUtils.getString(itemMap,"equ_name"));
                    time.setText(MapUtils.getString(itemMap,"equtrain_time"));
                    desc.setText(MapUtils.getString(itemMap,"equtrain_desc"));
                    // Only daysport_equ_status "1" shows the status icon; any other value,
                    // including empty, hides it.
                    if("1".equals(MapUtils.getString(itemMap,"daysport_equ_status"))){
                        status.setVisibility(View.VISIBLE);
                    }else{
                        status.setVisibility(View.GONE);
                    }
                    layout.addView(view);
                }
            }else{
                holder.setVisible(R.id.ll_equs,false);
            }
        }
    }
}
