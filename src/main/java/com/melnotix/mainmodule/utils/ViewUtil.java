/*
 * Builds the list popups used as drop-down menus. createMenu wraps the adapter in a white ListView
 * as wide as the anchor, and showMenuDown shows it directly under the anchor. Utility.showMenuAuto
 * reuses createMenu with a computed height. hideSoftInput closes the keyboard for a given window
 * token.
 */
package com.melnotix.mainmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 视图工具：收起键盘、下拉菜单
 */
public class ViewUtil {

    public static void hideSoftInput(Context context, IBinder windowToken) {
        // A null token, such as from a view that isn't attached, is ignored.
        if (windowToken != null) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it open.
            im.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 在 anchor 正下方弹出与其同宽的列表菜单。点击条目只回调 listener，由调用方关闭菜单。
     */
    public static PopupWindow showMenuDown(Activity activity, View anchor, int xoff, int yoff,
                                           ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        PopupWindow popupWindow = createMenu(activity, anchor, adapter, listener, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(anchor, xoff, yoff);
        return popupWindow;
    }

    /**
     * 菜单弹窗：白底列表，宽度同 anchor，点外部关闭
     */
    static PopupWindow createMenu(Activity activity, View anchor, ListAdapter adapter,
                                  AdapterView.OnItemClickListener listener, int height) {
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(new ColorDrawable(Color.rgb(0xDD, 0xDD, 0xDD)));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        // The anchor reports width 0 before layout, and the popup then falls back to WRAP_CONTENT.
        int width = anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        // The final true makes the popup focusable, so it receives key events and the back key
        // closes it.
        PopupWindow popupWindow = new PopupWindow(listView, width, height, true);
        // A background is set alongside outside-touchable so that touches outside dismiss the
        // popup on older platform versions too.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }
}
