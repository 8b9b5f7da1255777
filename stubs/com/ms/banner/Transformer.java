// Stand-in for Banner (com.ms.banner): the page animations a Banner can be given.
package com.ms.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Transformer {

    public static final Class<? extends ViewPager.PageTransformer> Scale = ScaleTransformer.class;

    /**
     * Pages beside the current one shrink to 85 %.
     */
    public static class ScaleTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.85f;

        @Override
        public void transformPage(View page, float position) {
            float scale = MIN_SCALE;
            if (position >= -1 && position <= 1) {
                scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
            }
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
