/*
 * On a row tap, reports the position and its MenuItem2 to the listener, then dismisses and clears
 * the static PopupMenu.popupWindow.
 */
package com.alnolin.commonbase.support;

import android.view.View;
import android.widget.AdapterView;

import com.alnolin.commonbase.bean.MenuItem2;

import java.util.List;

final class PopupItemClickListener implements AdapterView.OnItemClickListener {
    final PopupMenu.ItemSelectListener listener;
    final List items;

    PopupItemClickListener(PopupMenu.ItemSelectListener listener, List items) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener runs before dismissal, so the dismiss listener fires after it.
        listener.onItemSelected(position, (MenuItem2)items.get(position));
        if (PopupMenu.popupWindow != null) {
            PopupMenu.popupWindow.dismiss();
            PopupMenu.popupWindow = null;
        }
    }
}
