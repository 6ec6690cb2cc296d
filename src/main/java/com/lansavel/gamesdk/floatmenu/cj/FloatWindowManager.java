/*
 * Process-wide holder of the floating logo and menu windows, adding and removing them through the
 * system WindowManager. getInstance creates the single instance on its first call and keeps that
 * first Context until clearManager drops it. At most one logo and one menu are held: the create
 * methods return the existing view instead of adding another, and the remove methods detach the
 * view and null the field. The menu is placed at the logo's position, so createMenuWindow needs
 * the logo to exist. Opening and closing the menu call FloatWindowService's begin and end count
 * methods.
 */
package com.lansavel.gamesdk.floatmenu.cj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

public class FloatWindowManager {
    private String TAG = "FloatWindowManager";
    /**
     * Null when no logo is attached; isWindowShowing depends on that.
     */
    private FloatWindowLogoView logoWindow;
    private FloatWindowMenuView menuWindow;
    /**
     * Shared instance, reset only by clearManager.
     */
    private static FloatWindowManager floatWindowManager;
    private WindowManager mWindowManager;
    private Context context;
    /**
     * Kept so that a menu created later still gets the button listener.
     */
    private View.OnClickListener  _onClickListener;


    private FloatWindowManager(Context context) {
        this.context = context;
    }

    /**
     * Drops the shared instance without detaching any windows it holds; call removeAll first if
     * views are showing.
     */
    public static void  clearManager() {
        floatWindowManager = null;
    }

    /**
     * While an instance exists, the context passed on later calls is ignored.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (floatWindowManager == null) {
            floatWindowManager = new FloatWindowManager(context);
        }

        return floatWindowManager;
    }

    /**
     * Fetched from the stored context on first use and reused afterward.
     */
    private WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        return mWindowManager;
    }

    /**
     * The view is built with the parameter context rather than the stored one, and the layout and
     * id are resolved by name in the app package.
     */
    public FloatWindowLogoView createLogoWindow(final Context context) {
        WindowManager windowManager = getWindowManager();

        if (logoWindow == null) {
            logoWindow = new FloatWindowLogoView(
                    context,
                    context.getResources().getIdentifier("lansavel_float_window_logo", "layout", context.getApplicationContext().getPackageName()),
                    context.getResources().getIdentifier("lansavel_logo_window_layout", "id", context.getApplicationContext().getPackageName())
            );

            if (logoWindow != null) {
                // An addView failure is printed and forgets the logo, so isWindowShowing reports
                // no window.
                try {
                    windowManager.addView(logoWindow, logoWindow.logoWindowParams);
                    logoWindow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FloatWindowManager.this.createMenuWindow(context);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    logoWindow = null;
                }
            }
        }

        return logoWindow;
    }

    /**
     * Reuses or creates the logo, then moves it to lastPoint and applies the change; the point is
     * not snapped to an edge here.
     */
    public FloatWindowLogoView createLogoWindow(Context context, Point lastPoint) {
        logoWindow = createLogoWindow(context);
        WindowManager windowManager = getWindowManager();
        if (logoWindow != null && windowManager != null) {
            logoWindow.logoWindowParams.x = lastPoint.x;
            logoWindow.logoWindowParams.y = lastPoint.y;
            windowManager.updateViewLayout(logoWindow, logoWindow.logoWindowParams);
        }

        return logoWindow;
    }

    /**
     * Builds and adds the menu only when none exists, copying the logo's current x and y and
     * starting the service count. Every call reapplies the saved button listener, even to an
     * existing menu.
     */
    public FloatWindowMenuView createMenuWindow(Context context) {
        WindowManager windowManager = getWindowManager();
        if (menuWindow == null) {
            menuWindow = new FloatWindowMenuView(context);
            menuWindow.menuWindowParams.x = logoWindow.logoWindowParams.x;
            menuWindow.menuWindowParams.y = logoWindow.logoWindowParams.y;
            windowManager.addView(menuWindow, menuWindow.menuWindowParams);
            FloatWindowService.beginTimeCount();
        }

        if (menuWindow != null) {
            if (_onClickListener != null)
                menuWindow.setOnButtonClickListener(_onClickListener);
        }
        return menuWindow;
    }

    public Context getCurrentContext() {
        return context;
    }

    /**
     * Needs a menu to exist, so it must be read before removeMenuWindow nulls the field.
     */
    public Point getMenuWindowLocation() {
        return new Point(menuWindow.menuWindowParams.x, menuWindow.menuWindowParams.y);
    }

    public boolean isMenuWindowShowing() {
        if (menuWindow != null) {
            return true;
        }
        return false;
    }

    public boolean isWindowShowing() {
        if (logoWindow != null || menuWindow != null) {
            return true;
        }
        return false;
    }

    /**
     * Stops FloatWindowService, then detaches the menu and then the logo; removeMenuWindow also
     * ends the count.
     */
    public void removeAll() {
        context.stopService(new Intent(context, FloatWindowService.class));
        removeMenuWindow();
        removeLogoWindow();
    }

    /**
     * A repeated call does nothing because the field is nulled after removal.
     */
    public void removeLogoWindow() {
        if (logoWindow != null) {
            getWindowManager().removeView(logoWindow);
            logoWindow = null;
        }
    }

    /**
     * The count ends only when a menu was actually removed.
     */
    public void removeMenuWindow() {
        if (menuWindow != null) {
            getWindowManager().removeView(menuWindow);
            menuWindow = null;
            FloatWindowService.endTimeCount();
        }
    }

    /**
     * Stored for menus created later and applied at once to an existing one.
     */
    public void setOnClickListener(View.OnClickListener _onClickListener) {
        this._onClickListener = _onClickListener;
        if (menuWindow != null)
            menuWindow.setOnButtonClickListener(_onClickListener);
    }
}
