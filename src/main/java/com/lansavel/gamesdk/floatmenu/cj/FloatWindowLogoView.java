/*
 * Floating logo button shown as its own window through WindowManager, which the user can drag, tap
 * to open the menu, or release to snap to a screen edge. The constructor inflates the given layout
 * and takes its size from the float view's layout params. It then builds logoWindowParams at the
 * left edge, halfway down the screen, and FloatWindowManager adds the view with those params.
 * onTouchEvent drives everything: DOWN records the grab offset and restores the full logo, MOVE
 * repositions the window through updateViewPosition, and UP either expands the menu on a tap or
 * calls stopScreenEdge to snap.
 */
package com.lansavel.gamesdk.floatmenu.cj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class FloatWindowLogoView extends LinearLayout {
    private String TAG = "FloatWindowLogoView";
    /**
     * Starts as FloatButton and becomes ExpandWindow after a tap opens the menu; nothing here sets
     * it back, so this instance then ignores DOWN and MOVE.
     */
    private WindowMode windowMode = WindowMode.FloatButton;
    private WindowManager windowManager;
    /**
     * Placement used for addView and every updateViewLayout; public so FloatWindowManager can
     * reposition the logo directly.
     */
    public WindowManager.LayoutParams logoWindowParams;
    /**
     * Taken from the float view's layout params in the constructor; both stay 0 if that view is
     * not found in the layout.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * Touch point inside the view at ACTION_DOWN, subtracted during moves so the window keeps its
     * grab offset instead of jumping its corner under the finger.
     */
    private float xInView;
    private float yInView;
    private float xInScreen;
    private float yInScreen;
    /**
     * Screen position at ACTION_DOWN, with y less the status bar, compared at ACTION_UP to tell a
     * tap from a drag.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * Static, so all instances share the value read by the latest constructor; 0 if the reflective
     * lookup fails.
     */
    private static int statusBarHeight;
    /**
     * Screen width in pixels at construction; half of it decides which edge to snap to.
     */
    private int screenWidth;
    private Context _context;
    private View floatWindowView;

    private enum WindowMode {
        FloatButton,
        ExpandWindow
    }

    public FloatWindowLogoView(Context context, int layoutId, int floatViewId) {
        super(context);
        _context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(layoutId, this);

        floatWindowView = findViewById(floatViewId);
        if (floatWindowView != null) {
            viewWidth = floatWindowView.getLayoutParams().width;
            viewHeight = floatWindowView.getLayoutParams().height;
        }
        statusBarHeight = getStatusBarHeight();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        logoWindowParams = new WindowManager.LayoutParams();
        // Panel type with not-touch-modal and not-focusable flags, so touches outside the logo and
        // key input go to the app windows beneath.
        logoWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        logoWindowParams.format = PixelFormat.RGBA_8888;
        logoWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        logoWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        logoWindowParams.width = viewWidth;
        logoWindowParams.height = viewHeight;
        logoWindowParams.x = 0;
        // Start at the left edge, halfway down the screen height reported by ScreenUtils.
        logoWindowParams.y = ScreenUtils.getScreenHeight(context) / 2;
    }

    /**
     * Restores the full logo drawable, looked up by name in the app package, in place of the
     * half-transparent edge image set when docking.
     */
    private void showFloatLogo() {
        if (floatWindowView != null) {
            floatWindowView.setBackgroundResource(getResources().getIdentifier("float_logo", "drawable", _context.getApplicationContext().getPackageName()));
        }
    }

    /**
     * Sets only x = 0 in the params and swaps to the left-edge drawable at alpha 128 of 255;
     * stopScreenEdge applies the params to the window.
     */
    private void adsorbToWindowLeft() {
        logoWindowParams.x = 0;
        floatWindowView.setBackgroundResource(getResources().getIdentifier("to_left", "drawable", _context.getApplicationContext().getPackageName()));
        Drawable drawable = floatWindowView.getBackground();
        if (drawable != null) {
            drawable.setAlpha(128);
        }
    }

    /**
     * Mirror of the left case with x = screenWidth, also applied by stopScreenEdge.
     */
    private void adsorbToWindowRight() {
        logoWindowParams.x = screenWidth;
        floatWindowView.setBackgroundResource(getResources().getIdentifier("to_right", "drawable", _context.getApplicationContext().getPackageName()));
        Drawable drawable = floatWindowView.getBackground();
        if (drawable != null) {
            drawable.setAlpha(128);
        }
    }

    /**
     * True when the values differ by strictly less than range; with 5 pixels, a 4.9-pixel move
     * counts as a tap and a 5-pixel move does not.
     */
    private boolean checkFaultTolerantRange(float checkPoint, float standard, float range) {
        if (Math.abs(checkPoint - standard) < range) {
            return true;
        }
        return false;
    }

    /**
     * Reads the framework's internal status_bar_height dimension id by reflection and converts it
     * to pixels; any exception is printed and yields 0, so y values are then not offset.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int id = (Integer) field.get(obj);
            statusBarHeight = getResources().getDimensionPixelSize(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Returns true for every event, consuming it so the view receives the whole gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // In ExpandWindow mode the start of the gesture is not recorded, so UP compares
                // against the previous DOWN position.
                if (windowMode == WindowMode.ExpandWindow) {
                    break;
                }
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - statusBarHeight;
                // Pressing restores the full logo in case it was docked as an edge image.
                showFloatLogo();
                break;

            case MotionEvent.ACTION_MOVE:
                if (windowMode == WindowMode.ExpandWindow) {
                    break;
                }
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - statusBarHeight;
                // Window origin is the raw finger position, y less the status bar, minus the grab
                // offset. For example, a finger at (300, 800) grabbed at (20, 30) under a 24-pixel
                // status bar puts the window at (280, 746).
                updateViewPosition((int) (xInScreen - xInView), (int) (yInScreen - yInView));
                break;

            case MotionEvent.ACTION_UP:
                // Barely moved since ACTION_DOWN: treat as a tap and expand the menu
                if (checkFaultTolerantRange(xDownInScreen, event.getRawX(), 5f) && checkFaultTolerantRange(yDownInScreen, event.getRawY() - getStatusBarHeight(), 5f)) {
                    if (windowMode == WindowMode.FloatButton) {
                        // The menu is created before the logo is removed because createMenuWindow
                        // copies its x and y from the logo's params.
                        FloatWindowManager wm = FloatWindowManager.getInstance(_context);
                        if (wm != null) {
                            wm.createMenuWindow(_context);
                            wm.removeLogoWindow();
                        }
                        // createMenuWindow also calls this when it builds a new menu.
                        FloatWindowService.beginTimeCount();
                        windowMode = WindowMode.ExpandWindow;
                    }
                    break;
                }

                // A drag rather than a tap: dock to the nearer edge.
                stopScreenEdge();
                break;
        }
        return true;
    }

    /**
     * Applies the new origin at once; unlike stopScreenEdge, an exception from updateViewLayout is
     * not caught here.
     */
    public void updateViewPosition(int x, int y) {
        logoWindowParams.x = x;
        logoWindowParams.y = y;
        windowManager.updateViewLayout(this, logoWindowParams);
    }


    /**
     * Compares the window's left x with half the screen: with a width of 1080, x = 539 docks left
     * and x = 540 docks right. Any exception from the update is caught and printed.
     */
    public void stopScreenEdge() {
        if (logoWindowParams.x < screenWidth / 2) {
            adsorbToWindowLeft();
        } else {
            adsorbToWindowRight();
        }
        try {
            windowManager.updateViewLayout(this, logoWindowParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declaring this nested type hides the inherited View.OnClickListener when the simple name
     * OnClickListener is used inside this class.
     */
    public interface OnClickListener {
        void click();
    }
}
