/*
 * Shows a full-screen, swipeable preview of a set of images and closes when any image is tapped.
 * initViews reads the image sources and the starting index from the launching Intent and hands
 * them to initSliderLayout. initSliderLayout builds a SliderLayout in code with one slide per
 * entry, inserts it into the layout's RelativeLayout and jumps to the requested index. initViews
 * needs the layout from onCreate to be in place, so that findViewById can find the relativeLayout
 * container.
 */
package com.telrevan.hengchengshi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.util.ChildAnimationExample;
import com.telrevan.hengchengshi.util.RegexpUtils;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.io.File;

/**
 * 类描述：图片预览界面
 */
public class PreViewPictureActivity extends BaseActivity {
    private SliderLayout mSliderLayout;
    private RelativeLayout mRelativeLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_picture);
    }

    @Override
    public void initViews() {
        String[] mImageArray = getIntent().getStringArrayExtra("imageArray");
        // Falls back to 0, the first image, when the caller sends no "position" extra.
        int position = getIntent().getIntExtra("position",0);
        // Must be assigned before initSliderLayout runs, because that method adds the slider into
        // this container.
        mRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        initSliderLayout(mImageArray,position);
    }

    @Override
    public void initData() {

    }

    /**
     * 初始化SliderLayout
     *
     * @param bannerList 图片地址列表
     */
    private void initSliderLayout(String[] bannerList,int position) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Created in code rather than inflated; the MATCH_PARENT params make it fill the
        // container.
        mSliderLayout= new SliderLayout(getApplicationContext());
        mSliderLayout.setLayoutParams(params);
        mSliderLayout.requestLayout();
        PagerIndicator indicator = mSliderLayout.getPagerIndicator();
        // Sets the dot colours for the selected and the unselected page.
        indicator.setDefaultIndicatorColor(0xFF97D80C, 0x80FFFFFF);

        indicator.setDefaultSelectedIndicatorSize(8, 8, PagerIndicator.Unit.DP);
        indicator.setDefaultUnselectedIndicatorSize(8, 8, PagerIndicator.Unit.DP);
        DefaultSliderView textSliderView;
        String image;
        for (int i = 0; i < bannerList.length; i++) {
            textSliderView = new DefaultSliderView(getApplicationContext());

            image=bannerList[i];
            if (!TextUtils.isEmpty(image)) {
                if (image.indexOf("http://") != -1 || image.indexOf("https://") != -1) {
                    textSliderView.image(bannerList[i]);
                } else {
                    if (RegexpUtils.isNumber(image)) {
                        textSliderView.image(Integer.parseInt(image));
                    } else {
                        textSliderView.image(new File(image));
                    }

                }
            } else {
                textSliderView.image(R.drawable.banner_default);
            }
            // Every slide gets its own listener, so tapping any image ends the activity.
            textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    finish();
                }
            });
            mSliderLayout.addSlider(textSliderView);
        }
        // Index 0 places the slider beneath the container's other children, which are drawn on top
        // of it.
        mRelativeLayout.addView(mSliderLayout,0);

        mSliderLayout.setCustomAnimation(new ChildAnimationExample());
        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
        // Called only after every slide has been added, so the position refers to the full slide
        // list.
        mSliderLayout.setCurrentPosition(position);
        // 1000 * 30 = 30000 ms, used both as the first delay and as the interval between automatic
        // page turns.
        mSliderLayout.startAutoCycle(
                1000 * 30,
                1000 * 30,
                true);
    }

    @Override
    protected void onDestroy() {
        // The auto cycle runs on the slider's own Timer, which would outlive the screen.
        mSliderLayout.stopAutoCycle();
        super.onDestroy();
    }

}
