/*
 * Checks that PictureDisplayActivity reads its "No" extra two ways: a short value picks a bundled
 * example drawable, and a server URL is loaded into the same ImageView.
 */
package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.lanrevia.xianblcsgl.R;

import org.junit.Test;

import java.time.Duration;

public class ImageViewerTest extends StoreAppTest {

    @Test
    public void pictureDisplayShowsAnExamplePictureOrOneByItsUrl() throws Exception {
        PictureDisplayActivity example = start(PictureDisplayActivity.class, new Intent().putExtra("No", "3"));
        ImageView image = example.findViewById(R.id.picture_display_image);
        // The shadow records which resource id the drawable came from, so "3" must map to
        // example3.
        assertEquals(R.drawable.example3, shadowOf(image.getDrawable()).getCreatedFromResId());

        PictureDisplayActivity byUrl = start(PictureDisplayActivity.class, new Intent().putExtra("No", server.url() + "/files/avatar.png"));
        ImageView loaded = byUrl.findViewById(R.id.picture_display_image);
        // Picasso hands the picture over after a short delay on the main looper
        for (int i = 0; i < 100 && loaded.getDrawable().getIntrinsicWidth() != 1000; i++) {
            // Idling moves the main looper's clock on 100 ms per round while the sleep gives the
            // loader real time; at most 100 rounds, about five seconds of real sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(1000, loaded.getDrawable().getIntrinsicWidth()); // the served 48x48 picture, fitted into 1000x1200
    }
}
