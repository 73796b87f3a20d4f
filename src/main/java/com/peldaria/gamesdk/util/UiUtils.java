/*
 * Android view helpers: density conversions, showing and hiding the soft keyboard, a single shared
 * Toast, store links, resource lookups, view position queries and layout size changes. The Toast
 * is created from the first context passed to showToast and reused, so later calls replace its
 * text. applyLayoutSize, which both size setters call, picks the LayoutParams subclass from the
 * parent's type.
 */
package com.peldaria.gamesdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

/****************************************************
||
||      UI Utilities.
||
*****************************************************/

public final class UiUtils {

    private UiUtils() {}

    public static int pxToDp(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 50 px at density
        // 3.0 is 16.67 + 0.5 = 17.17, so 17 dp.
        return (int)(px / scale + 0.5f);
    }

    public static void showKeyboard(final Context context, final View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput takes effect only for a view that currently has input focus in a window.
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboard(final Context context, final View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            // The window token ties the request to the view's window, so any view in that window
            // can close the keyboard; view must be non-null.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as pxToDp: 16 dp at density 2.75 is 44 + 0.5 = 44.5, so 44 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Created on the first showToast call and reused afterwards; it is reached only through the
     * synchronized static methods, which share the UiUtils class lock.
     */
    private static Toast toast;

    /**
     * A null context or empty text shows nothing. The text is set again on every call, so the text
     * given to makeText matters only the first time.
     */
    public static synchronized void showToast(Context context, String text) {
        if(context == null) {
            return;
        }

        if(TextUtils.isEmpty(text)) {
            return;
        }
        if (toast == null) {
            synchronized (UiUtils.class) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
        }

        toast.setText(text);
        toast.show();
    }

    /**
     * Calling showToast re-enters the class lock this method already holds, which Java monitors
     * allow. An unknown resId throws Resources.NotFoundException.
     */
    public static synchronized void showToastResource(Context context, int resId) {
        if(context == null) {
            return;
        }

        String text = context.getResources().getString(resId);
        if(TextUtils.isEmpty(text)) {
            return;
        }

        showToast(context, text);
    }

    public static void openMarket(Context context) {
        String packageName = context.getPackageName();
        openMarketDetails(context, packageName);
    }

    public static void openMarketDetails(Context context, String packageName) {
        if(context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(new StringBuilder("market://details?id=").append(packageName).toString()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static int getColor(Context context, int resId) {
        // These resource wrappers pass resId straight to Resources, so an unknown id throws
        // Resources.NotFoundException.
        return context.getResources().getColor(resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return context.getResources().getColorStateList(resId);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getString(Context context, int resId, Object... formatArgs) {
        // formatArgs fill the resource's format specifiers as String.format would.
        return context.getString(resId, formatArgs);
    }

    public static String[] getStringArray(Context context, int resId) {
        return context.getResources().getStringArray(resId);
    }

    public static int getDimensionPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static int getInteger(Context context, int resId) {
        return context.getResources().getInteger(resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    /**
     * 获取控件在当前window中的坐标
     */
    public static int[] getLocationInWindow(View view) {
        // A null view gives {0, 0}, which matches a view at the window origin.
        int[] location = new int[2];
        if (view != null) {
            view.getLocationInWindow(location);
        }
        return location;
    }

    /**
     * 获取控件在手机屏幕上的坐标
     */
    public static int[] getLocationOnScreen(View view) {
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
        }
        return location;
    }

    /**
     * 获取控件中心点所在的位置, 在当前window中的坐标
     */
    public static int[] getCenterInWindow(View view) {
        // Adds half the measured size to the top-left corner: a corner of (100, 200) with an 80x40
        // measure gives (140, 220). Measured sizes are 0 before the first measure pass, so early
        // calls return the corner itself.
        int[] location = new int[2];
        if (view != null) {
            view.getLocationInWindow(location);
            int x = location[0] + view.getMeasuredWidth() / 2;
            int y = location[1] + view.getMeasuredHeight() / 2;
            location[0] = x;
            location[1] = y;
        }
        return location;
    }

    /**
     * 获取控件中心点所在的位置, 在手机屏幕上的坐标
     */
    public static int[] getCenterOnScreen(View view) {
        // Same center arithmetic as getCenterInWindow, but starting from screen coordinates.
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
            int x = location[0] + view.getMeasuredWidth() / 2;
            int y = location[1] + view.getMeasuredHeight() / 2;
            location[0] = x;
            location[1] = y;
        }
        return location;
    }

    /**
     * 修改控件宽度
     */
    public static void setViewWidth(View sender, int width, View parent) {
        // Sets only the width; the height in existing params is kept.
        applyLayoutSize(sender, true, width, parent);
    }

    /**
     * 修改控件高度
     */
    public static void setViewHeight(View sender, int height, View parent) {
        applyLayoutSize(sender, false, height, parent);
    }

    /**
     * A null sender or parent does nothing. The do/while(false) runs once, and each break ends the
     * chain, so the first branch whose type matches the parent decides the params class.
     */
    public static void applyLayoutSize(View sender, boolean isWidth, int value, View parent) {
        if(sender == null || parent == null) {
            return;
        }

        boolean isLayoutParamNull = false;
        // Existing params are cast to the parent's params type and edited in place, keeping the
        // other dimension; params of another class throw ClassCastException. New params get
        // WRAP_CONTENT for the other dimension.
        ViewGroup.LayoutParams layoutParam = sender.getLayoutParams();
        if(layoutParam == null) {
            isLayoutParamNull = true;
        }

        do {
            if (parent instanceof LinearLayout) {
                if(isWidth) {
                    if(isLayoutParamNull) {
                        layoutParam = new LinearLayout.LayoutParams(value, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        ((LinearLayout.LayoutParams) layoutParam).width = value;
                    }
                } else {
                    if(isLayoutParamNull) {
                        layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, value);
                    } else {
                        ((LinearLayout.LayoutParams) layoutParam).height = value;
                    }
                }
                break;
            }

            if(parent instanceof RelativeLayout) {
                if(isWidth) {
                    if(isLayoutParamNull) {
                        layoutParam = new RelativeLayout.LayoutParams(value, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        ((RelativeLayout.LayoutParams) layoutParam).width = value;
                    }
                } else {
                    if(isLayoutParamNull) {
                        layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, value);
                    } else {
                        ((RelativeLayout.LayoutParams) layoutParam).height = value;
                    }
                }
                break;
            }

            if(parent instanceof FrameLayout) {
                if(isWidth) {
                    if(isLayoutParamNull) {
                        layoutParam = new FrameLayout.LayoutParams(value, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        ((FrameLayout.LayoutParams) layoutParam).width = value;
                    }
                } else {
                    if(isLayoutParamNull) {
                        layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, value);
                    } else {
                        ((FrameLayout.LayoutParams) layoutParam).height = value;
                    }
                }
                break;
            }

            if(parent instanceof TableLayout) {
                if(isWidth) {
                    if(isLayoutParamNull) {
                        layoutParam = new TableLayout.LayoutParams(value, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        ((TableLayout.LayoutParams) layoutParam).width = value;
                    }
                } else {
                    if(isLayoutParamNull) {
                        layoutParam = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, value);
                    } else {
                        ((TableLayout.LayoutParams) layoutParam).height = value;
                    }
                }
                break;
            }
        } while(false);

        // New params must be attached with setLayoutParams, which schedules layout itself. Edited
        // params are already the view's own object, so requestLayout alone applies them. If no
        // branch matched and the view had no params, nothing is set.
        if (isLayoutParamNull) {
            if (layoutParam != null) {
                sender.setLayoutParams(layoutParam);
            }
        } else {
            sender.requestLayout();
        }

    }

}
