// Stand-in for ViewPagerTransforms (com.ToxicBakery.viewpager.transforms), for the androidx
// ViewPager: the incoming page on the right slides in at half speed, like a drawer.
package com.ToxicBakery.viewpager.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DrawerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position > 0 && position <= 1) {
            page.setTranslationX(-page.getWidth() * position / 2);
        } else {
            page.setTranslationX(0);
        }
    }
}
