package jp.qualefen.noname.filechooser;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Bitmap decode(int width, int height, int size) throws Exception {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
            return BitmapLoader.decodeScaled(fd, size);
        }
    }

    @Test
    public void longerSideIsScaledToTheSizeAsked() throws Exception {
        Bitmap wide = decode(600, 400, 100);
        assertEquals(100, wide.getWidth());
        assertEquals(66, wide.getHeight());
        assertEquals(Color.RED, wide.getPixel(50, 30));
        Bitmap tall = decode(150, 450, 200);
        assertEquals(66, tall.getWidth());
        assertEquals(200, tall.getHeight());
    }

    @Test
    public void smallerImageKeepsItsSize() throws Exception {
        Bitmap small = decode(30, 20, 100);
        assertEquals(30, small.getWidth());
        assertEquals(20, small.getHeight());
    }
}
