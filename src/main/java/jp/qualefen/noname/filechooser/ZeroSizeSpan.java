/*
 * Hides the text it covers: the span has zero width, draws nothing and zeroes the font metrics for
 * the line height.
 */
package jp.qualefen.noname.filechooser;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineHeightSpan;
import android.text.style.ReplacementSpan;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ZeroSizeSpan extends ReplacementSpan implements LineHeightSpan {

  @Override
  public void chooseHeight(CharSequence text, int start, int end, int spanstartv,
                           int v, Paint.FontMetricsInt fm) {
    // Zeroing every metric collapses the height of any line the span is on; a null fm is left
    // alone.
    if (fm != null) {
      fm.ascent = 0;
      fm.bottom = 0;
      fm.descent = 0;
      fm.leading = 0;
      fm.top = 0;
    }
  }

  @Override
  public int getSize(@NotNull Paint paint, @NotNull CharSequence text, int start, int end,
                     @Nullable Paint.FontMetricsInt fm) {
    Intrinsics.checkParameterIsNotNull(paint, "paint");
    Intrinsics.checkParameterIsNotNull(text, "text");
    // Zero advance removes the replaced range from the line's width; fm is left unchanged here.
    return 0;
  }

  @Override
  public void draw(@NotNull Canvas canvas, @NotNull CharSequence text, int start, int end,
                   float x, int top, int y, int bottom, @NotNull Paint paint) {
    Intrinsics.checkParameterIsNotNull(canvas, "canvas");
    Intrinsics.checkParameterIsNotNull(text, "text");
    // Nothing is painted, so the range leaves no mark.
    Intrinsics.checkParameterIsNotNull(paint, "paint");
  }

}
