/*
 * Lists the recipients of a red packet, each given as a map row, with a head image, a name and the
 * amount each received.
 */
package app.chat.adapter;

import android.content.Context;

import com.alnolin.commonbase.support.ImageLoader;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.widget.image.CircleImageView;

import java.util.Map;

public class RedPacketDetailAdapter extends LoadMoreAdapter {

    private Context context;

    public RedPacketDetailAdapter(Context context) {
        super(context, R.layout.adapter_redpacket_detail_list);
        this.context = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object dataSource, int position) {
        Map<String, Object> map = (Map<String, Object>) dataSource;
        CircleImageView imageView = (CircleImageView) holder.getView(R.id.headIcon);
        ImageLoader.loadHeadImage(context,MapUtils.getString(map,"icon_url"),imageView);
        holder.setText(R.id.nameTv,MapUtils.getString(map,"username"));
        // The stored amount is divided by 100 to get yuan and joined as a float string, e.g.
        // "1250" becomes "12.5元" and "1200" becomes "12.0元".
        holder.setText(R.id.redMoneyTv, NumberUtils.toFloat(MapUtils.getString(map,"amount")) / 100f +"元");
    }
}
