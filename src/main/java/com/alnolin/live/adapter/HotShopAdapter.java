/*
 * Binds product maps to the cells of a three-column load-more grid. Each cell gets a square cover
 * image, a name, the shown price and a struck-through original price, and a tap opens the product
 * page in the in-app browser. The constructor computes one layout params object, and bindShop
 * reuses that object for every cell. convert only casts each item to a Map and delegates to
 * bindShop.
 */
package com.alnolin.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.live.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;

import java.util.Map;

public class HotShopAdapter extends LoadMoreAdapter {
    /**
     * One instance is shared by every bound cover image, so all cells get the same square size
     * computed once in the constructor.
     */
    LinearLayout.LayoutParams itemParams;

    public HotShopAdapter(Context context) {
        super(context, R.layout.layout_hot_shop);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The screen width minus a 30dp margin and two 6dp gaps is the room left for three
        // columns. For example, a 1080 px screen at 3x density gives 1080 - 90 - 36 = 954, so each
        // image is 318 x 318.
        int width = dm.widthPixels - (int) context.getResources().getDimension(R.dimen.dp_30) -
                (int) (context.getResources().getDimension(R.dimen.dp_6)) * 2;
        itemParams = new LinearLayout.LayoutParams(width / 3, width / 3);
    }

    protected void bindShop(CommonViewHolder helper, Map item) {
        TextView oldIv = (TextView) helper.getView(R.id.shopMoneyOldTv);
        ImageView rootIv = (ImageView) helper.getView(R.id.shopIv);

        rootIv.setLayoutParams(itemParams);
        // The original-price text is always drawn struck through, but it is only made visible when
        // a discount exists.
        oldIv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        helper.setText(R.id.shopNameTv, MapUtils.getString(item, "product_name"));
        // prices are given in cents
        if (NumberUtils.parseFloat(MapUtils.getString(item,"discount_price"))>0){
            // A positive discount_price becomes the shown price and the original price stays
            // visible. For example, discount 1990 and product_price 2990 become 19.9 and 29.9
            // before formatting. A zero or negative discount hides the old price and shows
            // product_price instead.
            oldIv.setVisibility(View.VISIBLE);
            helper.setText(R.id.shopMoneyTv, new StringBuilder("¥")
                    .append(NumberUtils.formatFloat(NumberUtils.parseFloat(MapUtils.getString(item,"discount_price"))/100f)).toString());
        }else{
            helper.setText(R.id.shopMoneyTv, new StringBuilder("¥")
                    .append(NumberUtils.formatFloat(NumberUtils.parseFloat(MapUtils.getString(item,"product_price"))/100f)).toString());
            oldIv.setVisibility(View.GONE);
        }
        // The old-price text is set in both branches, even when it is hidden, so a recycled cell
        // never keeps another product's price.
        oldIv.setText(new StringBuilder("¥").append(NumberUtils.formatFloat(NumberUtils.parseFloat(MapUtils.getString(item,"product_price"))/100f)).toString());
        ImageLoader.loadDefaultImage(context, MapUtils.getString(item, "product_cover"), rootIv);
        helper.setOnClickListener(R.id.rootLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BrowserActivity.class);
                // The product id and the login token are appended to the detail page address. The
                // token is read when the tap happens, not when the cell is bound.
                intent.putExtra("intent_string", new StringBuilder("https://mall.example/#/shop/productDetail/").append(MapUtils.getString(item, "product_id")).append("?AppToken=").append(LoginManager.getInstance().getToken()).toString()
                );
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void convert(CommonViewHolder helper, Object item, int position) {
        bindShop(helper, (Map) item);
    }
}
