/*
 * One ImageView acts as the button and is added straight to the activity window's decor view at
 * the start edge, vertically centred. show builds it, and a tap on it builds a PopupMenu with a
 * single item whose id is the MenuItem ordinal. The chosen item goes to the listener set with
 * setListener. close detaches the button and drops it, so a later show builds a new one.
 */
package com.peldaria.gamesdk.floatmenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

/**
 * The SDK's floating button, laid over the activity's window. Tapping it opens its menu; the
 * real-name item is handed to the listener. One shared menu: show on the activity it is already
 * on does nothing, show on another activity moves it there.
 */
public class FloatingMenuManager {

    /**
     * Created lazily under the class lock. The activity passed to getInstance is not kept.
     */
    private static FloatingMenuManager sInstance;

    private ImageView mButton;
    private RealNameListener mListener;

    public interface RealNameListener {
        void onItemClick(MenuItem menuItem);
    }

    public enum MenuItem {
        REAL_NAME
    }

    private FloatingMenuManager() {
    }

    public static synchronized FloatingMenuManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new FloatingMenuManager();
        }
        return sInstance;
    }

    public void show(final Activity activity) {
        // Returns early only when the button belongs to this same activity and is still attached.
        // A button left on another activity, or detached, is removed and rebuilt.
        if (mButton != null && mButton.getContext() == activity && mButton.getParent() != null) {
            return;
        }
        close();
        mButton = new ImageView(activity);
        mButton.setImageResource(ResourceHelper.getResource(activity, ResourceHelper.KEY_DRAWABLE, "kk_gamesdk_float_menu"));
        mButton.setContentDescription(ResourceHelper.getString(activity, "kk_gamesdk_float_menu"));
        // The click captures this activity, so the menu opens on the window that owns the button.
        mButton.setOnClickListener(v -> showMenu(activity, v));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
    }

    private void showMenu(Activity activity, View anchor) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        // Using the ordinal as the item id lets the click map back through MenuItem.values().
        // REAL_NAME's ordinal 0 gives id 0, which maps back to REAL_NAME.
        menu.getMenu().add(Menu.NONE, MenuItem.REAL_NAME.ordinal(), Menu.NONE,
                ResourceHelper.getString(activity, "kk_gamesdk_float_menu_real_name"));
        menu.setOnMenuItemClickListener(item -> {
            // The click returns true even with no listener set, so the menu treats it as handled.
            if (mListener != null) {
                mListener.onItemClick(MenuItem.values()[item.getItemId()]);
            }
            return true;
        });
        menu.show();
    }

    public void close() {
        // The parent check lets close run twice, or before any show, without error.
        if (mButton != null && mButton.getParent() != null) {
            ((ViewGroup) mButton.getParent()).removeView(mButton);
        }
        // Cleared even when already detached, so the next show always builds a new button.
        mButton = null;
    }

    public void setListener(RealNameListener listener) {
        mListener = listener;
    }
}
