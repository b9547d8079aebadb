// Stand-in for com.youth.banner.loader.ImageLoader (youth banner 1.4.x), which no registry serves:
// callers subclass it to fill each page's ImageView of the stand-in Banner.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Lacks the library's createImageView, so Banner always builds plain ImageViews.
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
