// Stand-in for the lib_screen DLNA casting module (com.yanbo.lib_screen.listener.ItemClickListener): list item action.
package com.yanbo.lib_screen.listener;

public abstract class ItemClickListener {
    public abstract void onItemAction(int action, Object object);
}
