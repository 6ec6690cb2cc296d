/*
 * Expanded menu shown as its own window, built from a layout looked up by name in the app package.
 * The head button and outside touches collapse the menu back to the logo. The back text only drops
 * the menu, and the user center and hide items wait for a listener set through
 * setOnButtonClickListener. menuWindowParams wraps the content at a top-left gravity origin, and
 * FloatWindowManager copies x and y from the logo before adding the view.
 */
package com.lansavel.gamesdk.floatmenu.cj;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FloatWindowMenuView extends LinearLayout {
    /**
     * Public so FloatWindowManager can position and add the window.
     */
    public WindowManager.LayoutParams menuWindowParams;
    private Context context;
    /**
     * Null if the ids are absent from the layout; setOnButtonClickListener checks for that.
     */
    private RelativeLayout ibUserCenter;
    private RelativeLayout ibHide;

    public FloatWindowMenuView(Context context) {
        super(context);
        this.context = context;

        View root = LayoutInflater.from(context).inflate(getResources().getIdentifier("lansavel_float_window_menu", "layout", context.getApplicationContext().getPackageName()), this);
        ImageButton ibHead = (ImageButton)root.findViewById(getResources().getIdentifier("ibHead","id",context.getApplicationContext().getPackageName()));
        if(ibHead != null) {
            ibHead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenuWindow();
                }
            });
        }

        ibUserCenter = (RelativeLayout) root.findViewById(getResources().getIdentifier("ibUserCenterR","id",context.getApplicationContext().getPackageName()));
        ibHide = (RelativeLayout) root.findViewById(getResources().getIdentifier("ibHideR","id",context.getApplicationContext().getPackageName()));

        // FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE for taps beyond the menu, which
        // onTouchEvent uses to collapse it; the TRANSPARENT format lets uncovered areas show
        // through.
        menuWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSPARENT);
        menuWindowParams.gravity = Gravity.LEFT | Gravity.TOP;

        initView();
    }

    /**
     * The location is read before removeMenuWindow nulls the field it comes from. The new logo is
     * placed at the menu's top-left corner, for example (0, 960), and stopScreenEdge then snaps x
     * to 0 or to the screen width.
     */
    private void closeMenuWindow() {
        FloatWindowManager windowManager = FloatWindowManager.getInstance(context);
        Point lastPoint = windowManager.getMenuWindowLocation();
        windowManager.removeMenuWindow();
        FloatWindowLogoView logoView = windowManager.createLogoWindow(context);
        if (logoView != null) {
            logoView.updateViewPosition(lastPoint.x, lastPoint.y);
            logoView.stopScreenEdge();
        }
    }

    private void initView() {
        TextView tv_back = (TextView) findViewById(getResources().getIdentifier("tv_back","id",context.getApplicationContext().getPackageName()));
        if (tv_back != null) {
            tv_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the menu without recreating the logo.
                    FloatWindowManager windowManager = FloatWindowManager.getInstance(context);
                    windowManager.removeMenuWindow();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An outside touch collapses the menu to the logo, and a press inside calls resetTimeCount
        // on the service.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            closeMenuWindow();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            FloatWindowService.resetTimeCount();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Both items get the same listener, so it must tell them apart by the clicked view.
     */
    public void setOnButtonClickListener(OnClickListener listener) {
        if(ibUserCenter != null) {
            ibUserCenter.setOnClickListener(listener);
        }

        if(ibHide != null) {
            ibHide.setOnClickListener(listener);
        }
    }
}
