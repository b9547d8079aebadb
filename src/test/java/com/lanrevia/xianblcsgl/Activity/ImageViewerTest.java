package com.lanrevia.xianblcsgl.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevia.xianblcsgl.R;
import com.lanrevia.xianblcsgl.TouchImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;

public class ImageViewerTest extends StoreAppTest {

    @Test
    public void imageLookPagesThroughThePhotosAndDeletesOneThroughTheActionSheet() throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        for (int color : new int[]{0xFFD32F2F, 0xFF388E3C, 0xFF1976D2}) photos.add(picture(File.createTempFile("photo", ".png"), color).getPath());
        ImageLookActivity a = start(ImageLookActivity.class, new Intent().putStringArrayListExtra("photos", new ArrayList<>(photos)));
        assertEquals("1/3", text(a, R.id.tvNumber));
        ViewPager pager = a.findViewById(R.id.view_pager);
        assertTrue(pager.getChildAt(0) instanceof TouchImageView);
        pager.setCurrentItem(1);
        assertEquals("2/3", text(a, R.id.tvNumber));

        a.findViewById(R.id.ivDelete).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("取消", ((TextView) rows.getChildAt(1)).getText().toString());
        assertEquals("删除", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals("2/2", text(a, R.id.tvNumber));

        a.findViewById(R.id.tvReturn).performClick();
        assertEquals(Arrays.asList(photos.get(0), photos.get(2)), shadowOf(a).getResultIntent().getStringArrayListExtra("photos"));
    }

    @Test
    public void pictureDisplayShowsAnExamplePictureOrOneByItsUrl() throws Exception {
        PictureDisplayActivity example = start(PictureDisplayActivity.class, new Intent().putExtra("No", "3"));
        ImageView image = example.findViewById(R.id.picture_display_image);
        assertEquals(R.drawable.example3, shadowOf(image.getDrawable()).getCreatedFromResId());

        PictureDisplayActivity byUrl = start(PictureDisplayActivity.class, new Intent().putExtra("No", server.url() + "/files/avatar.png"));
        ImageView loaded = byUrl.findViewById(R.id.picture_display_image);
        // Picasso hands the picture over after a short delay on the main looper
        for (int i = 0; i < 100 && loaded.getDrawable().getIntrinsicWidth() != 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(1000, loaded.getDrawable().getIntrinsicWidth()); // the served 48x48 picture, fitted into 1000x1200
    }
}
