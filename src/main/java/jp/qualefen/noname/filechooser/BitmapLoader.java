/*
 * Decodes an image from a file descriptor so that neither side exceeds desiredSize, keeping the
 * aspect ratio. A bounds-only pass gives the source size, from which a target size and a
 * power-of-two sample size are derived. A second pass decodes downsampled pixels, and an exact
 * rescale follows if the result is still larger than the target. Returns null when decoding gives
 * no bitmap.
 */
package jp.qualefen.noname.filechooser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitmapLoader {
  @Nullable
  public static final Bitmap decodeScaled(@NotNull ParcelFileDescriptor parcelFileDescriptor,
                                          final int desiredSize) {

    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inJustDecodeBounds = true;

    BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, o);

    int width = o.outWidth;
    int height = o.outHeight;

    int calWidth, calHeight;
    double scale = 1.0;
    // The longer side becomes desiredSize and the shorter side is scaled with integer truncation,
    // so 3000x2000 at 1000 gives 1000x666 and scale 3.0.
    if (height > desiredSize || width > desiredSize) {
      if (height > width) {
        calWidth = desiredSize * width / height;
        calHeight = desiredSize;
        scale = (double) height / desiredSize;
      } else {
        calHeight = desiredSize * height / width;
        calWidth = desiredSize;
        scale = (double) width / desiredSize;
      }
    } else {
      calWidth = width;
      calHeight = height;
    }

    // Largest power of two not above scale: 3.0 gives 2 and 4.0 gives 4, while images already
    // within bounds keep 1.
    int calScale = 1;
    while (2 * calScale <= scale) calScale *= 2;

    o.inJustDecodeBounds = false;
    o.inSampleSize = calScale;

    Bitmap bmp = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, o);
    if (bmp != null) {
      // Sampling alone can overshoot, as 3000x2000 at sample 2 decodes to 1500x1000, so the bitmap
      // is resized exactly; the larger one is recycled only after the copy exists.
      if (bmp.getWidth() > calWidth || bmp.getHeight() > calHeight) {
        Bitmap newbmp = Bitmap.createScaledBitmap(bmp, calWidth, calHeight, true);
        Intrinsics.checkExpressionValueIsNotNull(newbmp, "Bitmap.createScaledBitma\u2026dth, desiredHeight, true)");
        bmp.recycle();
        bmp = newbmp;
      }
    }
    return bmp;
  }
}
