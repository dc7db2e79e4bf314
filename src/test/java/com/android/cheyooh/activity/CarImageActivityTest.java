/*
 * Drives the car image screen and the full-size viewer under Robolectric, using real image files
 * written into Config.CAR_IMG_DIR. The photo helper puts a small solid-colour bitmap on disk. One
 * test passes that file as the front photo of a VRC-type screen, clicks it and follows the started
 * intent into ImageViewActivity. The other test opens the viewer directly and deletes the file
 * with the title bar's right button. Both tests need the file from photo to exist before the
 * activity is built.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.view.scaleimageview.GestureImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CarImageActivityTest {

    /**
     * Writes a 40x30 PNG into the car image folder and returns its absolute path. The caller's
     * name ends in .jpg, but the bytes are PNG. mkdirs comes first so the write works on a fresh
     * test filesystem; if the folder already exists, mkdirs simply returns false.
     */
    private static String photo(String name) throws Exception {
        File dir = new File(Config.CAR_IMG_DIR);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void aStoredPhotoShowsAndOpensFullSize() throws Exception {
        String front = photo("car1_vrc_front.jpg");
        // Only the path is built here and no file is written, so just the front photo exists. The
        // assertions expect the front image shown with its layout gone, while the back layout
        // stays visible.
        String back = Config.CAR_IMG_DIR + File.separator + "car1_vrc_back.jpg";
        Bundle extras = new Bundle();
        extras.putInt("type", CarImageActivity.TYPE_VRC);
        extras.putString("frontPath", front);
        extras.putString("backPath", back);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CarImageActivity.class).putExtras(extras);
        CarImageActivity a = Robolectric.buildActivity(CarImageActivity.class, it).setup().get();

        ImageView frontImage = (ImageView) a.findViewById(R.id.car_image_front_res_image);
        assertEquals(View.VISIBLE, frontImage.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.car_image_front_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.car_image_back_layout).getVisibility());

        frontImage.performClick();
        Intent full = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), full.getComponent().getClassName());
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, full).setup().get();
        GestureImageView image = (GestureImageView) viewer.findViewById(R.id.image_view_image);
        assertNotNull(image.getDrawable());
        // 40 is the width photo passed to createBitmap, so this confirms the viewer decoded the
        // same file the click handed over in the "path"-carrying intent.
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void deletingInTheViewerRemovesThePhoto() throws Exception {
        String path = photo("car2_vrc_front.jpg");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).putExtra("path", path);
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, it).setup().get();

        // The viewer's title bar right button is the delete action. Afterwards the file must be
        // gone and the viewer finishing.
        viewer.findViewById(R.id.title_right_button).performClick();

        assertFalse(new File(path).exists());
        assertTrue(viewer.isFinishing());
    }
}
