/*
 * Lays out one equal-width tab per title and shows the view with the same index in a shared
 * PopupWindow anchored below the row. The popup is built on the first open. Its content is a white
 * container capped at half the display height, stacked over a tappable backdrop that fills the
 * rest with a translucent colour. selectPosition records the open tab, or -1, and drives each
 * tab's arrow and colour. onDismiss clears it and calls hide on the shown view when it implements
 * TreeMenuViewBaseAction. setValue has to run before any tab exists, and views is indexed in
 * parallel with titles.
 */
package com.melnotix.mainmodule.wigdet.tabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnotix.mainmodule.R;

import java.util.ArrayList;

/**
 * A row of filter tabs. A tap on tab i opens views[i] in a drop-down under the row, over a dimmed
 * backdrop; a second tap, a tap on the backdrop or onPressBack closes it.
 */
public class TreeMenuExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {
    /**
     * Copied in setValue so setTitle can edit it. views is kept by reference, so later changes to
     * the caller's list change what a tab opens.
     */
    private ArrayList<String> titles = new ArrayList<String>();
    private ArrayList<View> views = new ArrayList<View>();
    private ArrayList<TextView> tabs = new ArrayList<TextView>();
    private PopupWindow popupWindow;
    private FrameLayout menuContainer;
    /**
     * Index of the tab whose drop-down is showing, or -1 when none is.
     */
    private int selectPosition = -1;
    private OnButtonClickListener mOnButtonClickListener;

    public TreeMenuExpandTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TreeMenuExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setValue(ArrayList<String> titles, ArrayList<View> views) {
        this.titles = new ArrayList<String>(titles);
        this.views = views;
        removeAllViews();
        tabs.clear();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the tabs.
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
            // Runs after tabs.add because updateTab looks the tab up in tabs by index.
            updateTab(i);
        }
    }

    public void setTitle(String title, int index) {
        // An index outside titles is ignored. Otherwise the text is rebuilt with the tab's current
        // arrow.
        if (index >= 0 && index < titles.size()) {
            titles.set(index, title);
            updateTab(index);
        }
    }

    private void updateTab(int index) {
        TextView tab = tabs.get(index);
        boolean open = index == selectPosition;
        // The open tab shows an up arrow in the main colour and the others show a down arrow in
        // dark grey. For example, a closed tab titled A reads "A ▼".
        tab.setText(titles.get(index) + (open ? " ▲" : " ▼"));
        tab.setTextColor(open ? getResources().getColor(R.color.main_color) : Color.parseColor("#333333"));
    }

    private void onTabClick(int position) {
        // The listener hears every tap before the popup state changes, including the tap that
        // closes the popup.
        if (mOnButtonClickListener != null) {
            mOnButtonClickListener.onClick(position);
        }
        // A second tap on the tab that is already open only closes the popup; onDismiss then
        // resets the selection.
        if (popupWindow != null && popupWindow.isShowing() && selectPosition == position) {
            popupWindow.dismiss();
            return;
        }
        showPopup(position);
    }

    private void showPopup(int position) {
        // A title with no matching view gets a tab that opens nothing.
        if (position >= views.size()) {
            return;
        }
        if (popupWindow == null) {
            final int maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.5f);
            // Caps the menu at half the screen; the backdrop below takes the rest.
            menuContainer = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // The container is measured at no more than the smaller of the offered height
                    // and half the display height. On a 1920 px tall display the menu is capped at
                    // 960 px.
                    int size = MeasureSpec.getSize(heightMeasureSpec);
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                            Math.min(size, maxHeight), MeasureSpec.AT_MOST));
                }
            };
            menuContainer.setBackgroundColor(Color.WHITE);
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(VERTICAL);
            content.setBackgroundColor(0x88000000);
            content.addView(menuContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            View backdrop = new View(getContext());
            backdrop.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPressBack();
                }
            });
            // Zero height with weight 1 gives the backdrop whatever height the menu leaves.
            content.addView(backdrop, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With this registered, every dismissal resets selectPosition, repaints the old tab
            // and hides its view.
            popupWindow.setOnDismissListener(this);
        } else if (popupWindow.isShowing()) {
            // When switching tabs while the popup is open, the dismiss listener is detached so
            // onDismiss does not reset selectPosition in the middle of the switch. The old view is
            // hidden by hand and the listener is reattached before the new view shows.
            popupWindow.setOnDismissListener(null);
            popupWindow.dismiss();
            hideView(selectPosition);
            popupWindow.setOnDismissListener(this);
        }
        View view = views.get(position);
        // A view can have only one parent, so it is removed from any earlier parent before it goes
        // into the container.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        menuContainer.removeAllViews();
        menuContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The popup height is the screen height below this row. A 1920 px screen with the row's
        // top at 200 px and a row height of 100 px gives 1620 px. When nothing is left, it falls
        // back to MATCH_PARENT.
        int height = getResources().getDisplayMetrics().heightPixels - location[1] - getHeight();
        popupWindow.setHeight(height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT);
        // The tab that was open before is repainted as closed before the new one is drawn as open.
        int old = selectPosition;
        selectPosition = position;
        if (old >= 0 && old < tabs.size()) {
            updateTab(old);
        }
        updateTab(position);
        if (view instanceof TreeMenuViewBaseAction) {
            ((TreeMenuViewBaseAction) view).show();
        }
        popupWindow.showAsDropDown(this);
    }

    private void hideView(int position) {
        if (position >= 0 && position < views.size() && views.get(position) instanceof TreeMenuViewBaseAction) {
            ((TreeMenuViewBaseAction) views.get(position)).hide();
        }
    }

    @Override
    public void onDismiss() {
        // The selection is cleared before repainting so that updateTab draws the old tab as
        // closed.
        int old = selectPosition;
        selectPosition = -1;
        hideView(old);
        if (old >= 0 && old < tabs.size()) {
            updateTab(old);
        }
    }

    /**
     * Closes the drop-down. Returns true when one was open.
     */
    public boolean onPressBack() {
        // Dismissing here also runs onDismiss, which resets the tab state.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    public interface OnButtonClickListener {
        void onClick(int position);
    }
}
