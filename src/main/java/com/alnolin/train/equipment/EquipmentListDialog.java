/*
 * Shows a dialog that lists equipment entries from equData and lets the user either send a program
 * to one entry or start a sport over Bluetooth. Tapping a row shows a loading dialog, reads that
 * row's "equ_ident" value and passes it with deviceId to ApiClient.sendEquProgram. The request
 * callback closes both the loading dialog and this dialog. The Bluetooth button passes sport to
 * BluetoothDeviceManager and then dismisses.
 */
package com.alnolin.train.equipment;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.train.R;
import com.alnolin.train.adapter.EquipmentAdapter;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.List;
import java.util.Map;

public class EquipmentListDialog extends Dialog {

    private EquipmentAdapter equipmentAdapter;
    private CommonViewHolder dialogHolder;
    private String deviceId;

    public EquipmentListDialog(Activity activity, List<Map<String, Object>> equData,
                               String deviceId, String sport, boolean isHasEqu) {
        super(activity, R.style.BaseDialog);
        this.deviceId = deviceId;
        dialogHolder = CommonViewHolder.inflate(activity, R.layout.dialog_equ_list);
        setContentView(dialogHolder.getItemView());
        setCanceledOnTouchOutside(true);
        // Both dimensions come from the screen width, not its height: a 1080 px wide screen gives
        // a dialog of 864 by 756 px.
        DialogHelper.getInstance().setDialogSize(EquipmentListDialog.this,
                (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8),
                (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.7));
        ListView listView = (ListView) dialogHolder.getView(R.id.lv_camera);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            DialogHelper.getInstance().showLoadingDialog(activity, false);
            // The position indexes equData directly, so the adapter must hold the same list in the
            // same order, as filled below.
            String equMac = MapUtils.getString(equData.get(position), "equ_ident");
            // The callback does not use its result, so the dialogs close the same way whatever the
            // response.
            ApiClient.getInstance().sendEquProgram("sendEquProgram", equMac, EquipmentListDialog.this.deviceId, s -> {
                DialogHelper.getInstance().dismissDialog();
                dismiss();
            });
        });
        // Passes the negated flag, so the Bluetooth button's visibility follows isHasEqu.
        dialogHolder.setInvisible(R.id.tv_dialog_blue, !isHasEqu);
        dialogHolder.setOnClickListener(R.id.tv_dialog_blue, v -> {
            BluetoothDeviceManager.getInstance().startSport(sport);
            dismiss();
        });
        equipmentAdapter = new EquipmentAdapter(activity);
        equipmentAdapter.addAll(equData);
        listView.setAdapter(equipmentAdapter);
    }

}
