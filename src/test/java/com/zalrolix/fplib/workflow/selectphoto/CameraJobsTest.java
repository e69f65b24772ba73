package com.zalrolix.fplib.workflow.selectphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.UserTap;
import com.zalrolix.fpuk.R;
import com.zalrolix.fplib.workflow.selectphoto.local.LocalSelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoABManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.util2.CameraFileHelper;

/** Job 17: a new photo taken with the camera from the picker comes into the pick. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    @Before
    public void setUp() {
        SelectPhotoPicker.resetIsShown();
        Cart.getInstance().removeAllItems(); // static: the prints picker shows the cart's photos as picked
        // The A/B answer A: Begin opens the classic picker (SelectPhotoActivity), whose pages carry the
        // camera bar.
        SelectPhotoABManager.INSTANCE.onABStatusChanged(false);
        // Permissions given earlier: a request left unanswered (Robolectric answers none) would take
        // the camera's place in the picker's queue of launches awaiting a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_MEDIA_LOCATION);
    }

    /** Taps the camera button; the camera app writes a width x height photo and answers OK. Returns the file. */
    private static File shoot(FragmentActivity picker, int width, int height) throws Exception {
        UserTap.tap(PhotoSourceJobsTest.page(picker, LocalSelectPhotoFragment.class).getView().findViewById(R.id.take_photo));
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zalrolix.fpuk.provider", output.getAuthority());

        File shot = new File(CameraFileHelper.getCameraCacheDir(), output.getLastPathSegment());
        assertTrue(shot.exists());
        try (OutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        PhotoSourceJobsTest.idle();
        return shot;
    }

    @Test
    public void twoPhotosTakenWithTheCameraAreBothPicked() throws Exception {
        FragmentActivity picker = PhotoSourceJobsTest.openPicker();
        assertEquals(SelectPhotoActivity.class, picker.getClass());
        File first = shoot(picker, 1200, 900);
        File second = shoot(picker, 800, 1000);

        assertTrue(SelectPhotoMainFragment.isPhotoKeySelected(PhotoSourceJobsTest.main(picker), first.getAbsolutePath()));
        assertTrue(SelectPhotoMainFragment.isPhotoKeySelected(PhotoSourceJobsTest.main(picker), second.getAbsolutePath()));
        assertEquals(2, Cart.getInstance().getItems().size());
        Cart.CartItem one = Cart.getInstance().getItems().get(0);
        Cart.CartItem two = Cart.getInstance().getItems().get(1);
        assertEquals(first.getAbsolutePath(), one.uri);
        assertEquals(1200, one.imageWidth);
        assertEquals(900, one.imageHeight);
        assertEquals(second.getAbsolutePath(), two.uri);
        assertEquals(800, two.imageWidth);
        assertEquals(1000, two.imageHeight);
    }
}
