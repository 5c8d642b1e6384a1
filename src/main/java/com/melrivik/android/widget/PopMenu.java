/*
 * Builds and shows a three-entry drop-down menu in a PopupWindow and reports the tapped row index
 * to a listener. Callers chain newInstance, setCallback and buildMenuItems, then call
 * showAsDropDownAt. The item list and callback stay on the instance and are read when the popup is
 * built and when a row is clicked.
 */
package com.melrivik.android.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melrivik.android.R;
import com.melrivik.android.adapter.PopMenuAdapter;
import com.melrivik.android.model.PopMenuModel;

import java.util.ArrayList;
import java.util.List;

public class PopMenu {

    /**
     * Shared with the adapter created in showAsDropDownAt, so buildMenuItems must run first or the
     * menu has no rows.
     */
    private final List<PopMenuModel> menuItems = new ArrayList<>();

    private PopupWindow popupWindow;
    private OnMenuItemSelectedListener callback;

    public static PopMenu newInstance() {
        return new PopMenu();
    }

    public PopMenu setCallback(OnMenuItemSelectedListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Clears the list first, so repeated calls keep three entries instead of duplicating them. The
     * order of adds fixes the indices 0, 1 and 2 reported to the callback.
     */
    public PopMenu buildMenuItems() {
        menuItems.clear();
        menuItems.add(new PopMenuModel(R.drawable.icon_feedback, R.string.menu_feedback));
        menuItems.add(new PopMenuModel(R.drawable.icon_export, R.string.menu_subject_import));
        menuItems.add(new PopMenuModel(R.drawable.icon_renew, R.string.menu_renew));
        return this;
    }

    public void showAsDropDownAt(View anchor, int yOffset) {
        LayoutInflater layoutInflater = LayoutInflater.from(anchor.getContext());
        View content = layoutInflater.inflate(R.layout.widget_popmenu_layout, null);
        RecyclerView recyclerView = content.findViewById(R.id.rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(anchor.getContext()));
        PopMenuAdapter adapter = new PopMenuAdapter(R.layout.item_menu_pop_layout, menuItems);
        adapter.setOnItemClickListener((adapter1, view, position) -> onMenuItemClick(adapter1, view, position));
        recyclerView.setAdapter(adapter);
        popupWindow = new PopupWindow(content,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss the popup. Older platform levels need a background drawable for
        // that, and a transparent one keeps the inflated layout's look.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(anchor, 0, yOffset);
    }

    /**
     * The position is the row index in buildMenuItems order, and the callback runs before the
     * popup is dismissed.
     */
    private void onMenuItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (callback != null) {
            callback.onIndexSelected(position);
        }
        popupWindow.dismiss();
    }
}
