// Stand-in for ViewPagerTransforms (com.ToxicBakery.viewpager.transforms), for the androidx
// ViewPager: the page on the right stays in place under the current one, which slides off it.
package com.ToxicBakery.viewpager.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class StackTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position > 0 && position <= 1) {
            page.setTranslationX(-page.getWidth() * position);
        } else {
            page.setTranslationX(0);
        }
    }
}
