/*
 * Hooks for the slider animation: the incoming page is made transparent before it shows and then
 * fades to opaque over 400 ms. The outgoing page is not animated.
 */
package com.telrevan.hengchengshi.util;

import android.view.View;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;

/**
 * 轮播图切换时的子视图动画：新的一页淡入
 */
public class ChildAnimationExample implements BaseAnimationInterface {

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        next.setAlpha(0f);
    }

    @Override
    public void onCurrentItemDisappear(View view) {
    }

    @Override
    public void onNextItemAppear(View view) {
        view.animate().alpha(1f).setDuration(400).start();
    }
}
