// Stand-in for the Banner 1.x library (not served): page change effects for Banner.setBannerAnimation.
package com.youth.banner;

import android.support.v4.view.ViewPager;

/**
 * Only DepthPage, as an instance; Banner 1.x offers many effects, as transformer classes it
 * instantiates.
 */
public class Transformer {

    /**
     * The leaving page slides away as usual; the coming page rises from behind it, growing from
     * three quarters of its size and fading in.
     */
    public static final ViewPager.PageTransformer DepthPage = (page, position) -> {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            float scale = 0.75f + 0.25f * (1 - position);
            page.setAlpha(1 - position);
            page.setTranslationX(-page.getWidth() * position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    };

    private Transformer() {
    }
}
