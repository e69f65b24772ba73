/*
 * Checks that PhotoConvertKt.readExif fills a Photo's width, height, orientation and date from the
 * EXIF of a real JPEG. The jpeg helper writes a 6x4 image into the app's files directory and then
 * tags it with an orientation and a date. The readExif helper builds a local Photo with a size
 * that differs from the file's, then runs the Kotlin suspend function to the end before returning
 * that same Photo.
 */
package exif;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.gallery.convert.PhotoConvertKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Job 138: a picked device photo takes its size, orientation and date from the image's EXIF. */
@RunWith(RobolectricTestRunner.class)
public class PhotoExifJobsTest {

    /** A 6x4 JPEG on the device, tagged with the given orientation and date. */
    private static File jpeg(String name, int orientation) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // ImageIO writes the JPEG with the JVM's own encoder. The image is never drawn on, so only
        // its 6x4 size matters.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:05:06 07:08:09");
        // saveAttributes writes the tags into the file itself. Without it, the orientation and
        // date set above would stay in this object and never reach the file.
        exif.saveAttributes();
        return file;
    }

    private static Photo readExif(File file) throws Exception {
        Photo photo = new Photo();
        photo.from = Source.Local;
        photo.name = file.getName();
        photo.uri = Uri.fromFile(file).toString();
        // A 100x50 size that differs from the file's 6x4 lets the asserts prove that width and
        // height were read from the file and not kept from these fields.
        photo.width = 100;
        photo.height = 50;
        // runBlocking, given a lambda that passes its continuation along, lets Java call the
        // suspend function and wait on this thread until it completes.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> PhotoConvertKt.readExif(photo, cont));
        return photo;
    }

    @Test
    public void sizeAndOrientationComeFromExifAndRotationSwapsThem() throws Exception {
        Photo upright = readExif(jpeg("upright.jpg", ExifInterface.ORIENTATION_NORMAL));
        assertEquals(6, upright.width);
        assertEquals(4, upright.height);
        assertEquals(ExifInterface.ORIENTATION_NORMAL, upright.tag_orientation);
        assertEquals("2024:05:06 07:08:09", upright.dateTime);

        // Turned a quarter (orientation 6): the displayed width and height swap.
        Photo turned = readExif(jpeg("turned.jpg", ExifInterface.ORIENTATION_ROTATE_90));
        // The stored image is 6 wide and 4 high. With orientation 6 it reads as 4 wide and 6 high,
        // while tag_orientation keeps the raw value 6.
        assertEquals(4, turned.width);
        assertEquals(6, turned.height);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, turned.tag_orientation);
    }
}
