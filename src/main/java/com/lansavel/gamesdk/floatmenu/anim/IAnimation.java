/*
 * Animation callbacks: a start notice, per-frame drawing onto a SurfaceHolder, and an end notice.
 */
package com.lansavel.gamesdk.floatmenu.anim;

import android.view.SurfaceHolder;

public interface IAnimation {

    /**
     * 动画开始
     */
    void onAnimStart();

    /**
     * 动画运行
     */
    void onAnimDraw(SurfaceHolder holder);

    /**
     * 动画结束
     */
    void onAnimEnd();
}
