// Stand-in for com.youth.banner.Transformer (youth banner 1.4.x), which no registry serves: the
// page-turn animations Banner.setBannerAnimation takes. Default is the plain slide.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {
    /**
     * Only Default exists here; the library also offers effects such as Accordion and CubeIn.
     */
    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // the ViewPager's own slide
        }
    }
}
