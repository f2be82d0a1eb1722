/*
 * Shows one red packet's details: sender, description, totals, the list of grabs and the current
 * user's own share. Details arrive either as a serializable map under "data", or are fetched from
 * the "redpackGrablist" API using the "redId" argument. Both paths end in `showDetail`, which
 * fills the views from the map. Amounts in the map are in cents and are shown divided by 100.
 */
package app.chat.redpack.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.chat.adapter.RedPacketDetailAdapter;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedPackDetailDialog extends DialogFragment {
    private ImageView headIcon;
    private TextView nameTv;
    private TextView moneyTv;
    private View moneyLayout;
    private View hintLayout;
    private TextView numTv;
    private TextView contentTv;
    private TextView pinTv;
    private ListView listView;
    private ScrollView scrollView;
    private RedPacketDetailAdapter adapter;
    private HashMap<String, Object> resultMap;
    private List<Map<String, Object>> grabList;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and menu keys both close the fragment and consume the key; the nav-bar button
        // closes the inner dialog.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(R.layout.dialog_red_packet_detail_fragement);
        dialog.setCancelable(true);
        dialog.setOnKeyListener((dialog1, i, keyEvent) -> {
            switch (i) {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    return true;
                case KeyEvent.KEYCODE_MENU:
                    dismiss();
                    return true;
                default:
                    return false;
            }
        });
        ((TextView) dialog.findViewById(R.id.NavBar_LeftFirst)).setOnClickListener(v -> dialog.dismiss());
        headIcon = dialog.findViewById(R.id.headIcon);
        nameTv = dialog.findViewById(R.id.nameTv);
        moneyTv = dialog.findViewById(R.id.moneyTv);
        moneyLayout = dialog.findViewById(R.id.moneyLayout);
        hintLayout = dialog.findViewById(R.id.hintLayout);
        numTv = dialog.findViewById(R.id.numTv);
        contentTv = dialog.findViewById(R.id.contentTv);
        pinTv = dialog.findViewById(R.id.pinTv);
        listView = dialog.findViewById(R.id.listView);
        adapter = new RedPacketDetailAdapter(getActivity());
        scrollView = dialog.findViewById(R.id.scrollView);
        // `consumeTouch` returns false, so touches are never swallowed and the scroll view scrolls
        // as usual.
        scrollView.setOnTouchListener(RedPackDetailDialog::consumeTouch);
        listView.setAdapter(adapter);
        // A map under "data" is only there when the caller already has the grab result; without it
        // this is null and the details are fetched by id.
        resultMap = (HashMap<String, Object>) getArguments().getSerializable("data");
        if (resultMap == null) {
            String redId = getArguments().getString("redId");
            DialogHelper.getInstance().showLoadingDialog(getActivity());
            // The loading dialog is closed in every outcome before the result is checked.
            ApiClient.getInstance().getRedpackGrabList("redpackGrablist", redId, result -> {
                ApiClient.getInstance().handleResult(result, code -> {
                    DialogHelper.getInstance().dismissDialog();
                    // The response can arrive after the host activity is gone; touching views then
                    // would act on a dead window, so it returns.
                    if (this.getActivity() == null || this.getActivity().isFinishing()) {
                        return;
                    }
                    if (code == ResultCode.SUCCESS) {
                        showDetail(result.getResultMap());
                    } else {
                        ToastUtils.showError(code);
                    }
                });
            });

        } else {
            showDetail(resultMap);
        }
        return dialog;
    }

    public void showDetail(HashMap<String, Object> resultMap) {
        // `showDetail` is also called synchronously from `onCreateDialog` while the activity is
        // alive; the finishing check matters for the async path.
        if (this.getActivity().isFinishing()) {
            return;
        }
        // The sender's name comes from the nested "redPack" map, with a suffix meaning "'s red
        // packet".
        String name = MapUtils.getString(MapUtils.getMap(resultMap, "redPack"), "username") + "的红包";
        ImageLoader.loadHeadImage(getActivity(), MapUtils.getString(resultMap, "icon_url"), headIcon);
        nameTv.setText(name);
        grabList = MapUtils.getList(resultMap, "redpackGrablist");
        // Grabs are appended to the adapter; the raw `ArrayList` cast requires the map to hold an
        // `ArrayList` under that key.
        adapter.addAll((ArrayList) grabList);
        contentTv.setText(MapUtils.getString(MapUtils.getMap(resultMap, "redPack"), "packet_desc"));
        // Four format arguments are passed: grabs so far, total count, amount issued and total
        // amount, the last two in yuan. For example, "issue_amount" of "250" shows as 2.5 and
        // "amount" of "1000" as 10.0.
        numTv.setText(String.format(getString(R.string.red_detail_num),
                grabList.size() + "",
                MapUtils.getString(MapUtils.getMap(resultMap, "redPack"), "number"),
                NumberUtils.toFloat(MapUtils.getString(MapUtils.getMap(resultMap, "redPack"), "issue_amount")) / 100f + "",
                NumberUtils.toFloat(MapUtils.getString(MapUtils.getMap(resultMap, "redPack"), "amount")) / 100f + ""));
        // An empty "redPackGrab" means the current user holds no share, so the personal amount,
        // hint and pin label are all hidden.
        if (TextUtils.isEmpty(MapUtils.getString(resultMap, "redPackGrab"))) {
            moneyLayout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.GONE);
            pinTv.setVisibility(View.GONE);
        } else {
            // The user's share is in cents: "88" shows as 0.88.
            moneyTv.setText(NumberUtils.toFloat(MapUtils.getString(MapUtils.getMap(resultMap, "redPackGrab"), "amount")) / 100f + "");
            moneyLayout.setVisibility(View.VISIBLE);
            hintLayout.setVisibility(View.VISIBLE);
            // The pin label is hidden for type "1", the type the receive dialog words as a plain
            // packet; every other type shows it.
            pinTv.setVisibility("1".equals(MapUtils.getString(MapUtils.getMap(resultMap, "redPack"), "type")) ?
                    View.GONE : View.VISIBLE);
        }
    }

    static boolean consumeTouch(View v, MotionEvent motionEvent) {
        return false;
    }
}
