/*
 * Draws outline bullets in a text view's leading margin: a filled dot, optionally ringed, placed
 * by the item's nesting level, plus faint vertical guide lines for each outer level. All geometry
 * and the two cached circle paths are static, so every instance shares them, and a rescale through
 * the Scale object affects every span drawn afterwards. Scale rebuilds the paths whenever the
 * radius changes. drawLeadingMargin uses the paths under hardware acceleration and plain circles
 * otherwise.
 */
package jp.qualefen.noname.filechooser;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class BulletSpan implements LeadingMarginSpan {

  /**
   * Mutator for the shared static geometry; its only instance is the static field scale.
   */
  public static final class Scale {

    private Scale() {
    }

    // sets the dot radius and rebuilds the cached bullet paths
    private final void applyScale(float f) {
      updateDotRadius(f);
      // The fill circle has the dot radius and the ring twice that, both centred on the origin,
      // because drawing translates the canvas to the bullet centre.
      BulletSpan.getFillPath().reset();
      BulletSpan.getFillPath().addCircle(0.0F, 0.0F, this.getDotRadius(), Path.Direction.CW);
      BulletSpan.getStrokePath().reset();
      BulletSpan.getStrokePath().addCircle(0.0F, 0.0F, 2.0F * this.getDotRadius(), Path.Direction.CW);
    }

    private final void updateDotRadius(float f) {
      BulletSpan.setDotRadius(f);
    }


    public final float getDotRadius() {
      return BulletSpan.getDotRadius();
    }

    public final float getStrokeWidth() {
      return BulletSpan.getStrokeWidth();
    }

    /**
     * Multiplies the defaults by f: spacing 18f, offset 8f, radius 3f, stroke width f. Stroke
     * width is set last, so a later setLevel uses the new value.
     */
    public final void setScale(float f) {
      BulletSpan.setLevelSpacing(18.0F * f);
      BulletSpan.setLeftOffset(8.0F * f);
      scale.applyScale(f * 3.0F);
      BulletSpan.setStrokeWidth(f);
    }

    /**
     * Derives spacing and radius from the current stroke width: with stroke width 2, setLevel(9)
     * gives spacing 18 and radius 9*2/6 = 3.
     */
    public final void setLevel(int numbullets) {
      BulletSpan.setLevelSpacing(this.getStrokeWidth() * (float) numbullets);
      this.applyScale((float) numbullets * this.getStrokeWidth() / 6.0F);
    }

  }

  @Override
  public final void drawLeadingMargin(@NotNull Canvas c, @NotNull Paint p, int x, int dir, int top, int baseline, int bottom, @NotNull CharSequence text, int start, int end, boolean first, @NotNull Layout l) {
    Intrinsics.checkParameterIsNotNull(c, "c");
    Intrinsics.checkParameterIsNotNull(p, "p");
    Intrinsics.checkParameterIsNotNull(text, "text");
    Intrinsics.checkParameterIsNotNull(l, "l");
    // The caller's paint is modified, so its stroke width and alpha are saved here and restored
    // before returning.
    float savedStrokeWidth = p.getStrokeWidth();
    int savedAlpha = p.getAlpha();
    p.setStrokeWidth(dotRadius / 4.0F);
    p.setAlpha(64);

    int i;
    // Levels 1 to level-1 get a guide line at x + leftOffset + (i-1)*levelSpacing.
    for (i = 1; i < level; ++i) {
      float px = (float) x + leftOffset + (float) (i - 1) * levelSpacing;
      c.drawLine(px, (float) top, px, (float) bottom, p);
    }

    p.setAlpha(savedAlpha);

    // The bullet goes only on the line where this span starts, so wrapped lines of the same item
    // get guides alone; text must be a Spanned or the cast throws. The bullet keeps the
    // dotRadius/4 stroke and the restored alpha.
    if (((Spanned) text).getSpanStart(this) == start) {
      Paint.Style savedStyle = p.getStyle();
      if (c.isHardwareAccelerated()) {
        c.save();
        c.translate((float) x + leftOffset + (float) (level - 1) * levelSpacing, (float) (top + bottom) / 2.0F);
        p.setStyle(Paint.Style.FILL);
        c.drawPath(fillPath, p);
        if (this.hollow) {
          p.setStyle(Paint.Style.STROKE);
          c.drawPath(strokePath, p);
        }

        c.restore();
      } else {
        p.setStyle(Paint.Style.FILL);
        float cx = leftOffset + (float) x + (float) (level - 1) * levelSpacing;
        float cy = (float) (top + bottom) / 2.0F;
        c.drawCircle(cx, cy, dotRadius, p);
        if (this.hollow) {
          p.setStyle(Paint.Style.STROKE);
          c.drawCircle((float) x + leftOffset + (float) (level - 1) * levelSpacing, cy, (float) 2 * dotRadius, p);
        }
      }

      p.setStyle(savedStyle);
    }

    p.setStrokeWidth(savedStrokeWidth);
  }

  @Override
  public int getLeadingMargin(boolean first) {
    // With the defaults and level 2 this is 8 + 1*18 + 2*3 = 32 pixels, truncated to int.
    return (int) (leftOffset + (float) (level - 1) * levelSpacing + (float) 2 * dotRadius);
  }

  /**
   * Counted from 1: level 1 puts the bullet at leftOffset with no guide lines.
   */
  private final int level;
  private final boolean hollow;


  public BulletSpan(int level, boolean hollow) {
    this.level = level;
    this.hollow = hollow;
  }

  public static final Path getFillPath() {
    return fillPath;
  }

  public static final Path getStrokePath() {
    return strokePath;
  }

  public static final float getStrokeWidth() {
    return strokeWidth;
  }

  public static final void setDotRadius(float radius) {
    dotRadius = radius;
  }

  public static final float getDotRadius() {
    return dotRadius;
  }

  public static final void setStrokeWidth(float width) {
    strokeWidth = width;
  }

  public static final void setLevelSpacing(float spacing) {
    levelSpacing = spacing;
  }

  public static final void setLeftOffset(float offset) {
    leftOffset = offset;
  }

  @NotNull
  public static final BulletSpan.Scale scale;
  private static float strokeWidth;
  private static float dotRadius;
  private static float levelSpacing;
  private static float leftOffset;
  @NotNull
  private static final Path fillPath;
  @NotNull
  private static final Path strokePath;

  static {
    scale =  new BulletSpan.Scale();
    strokeWidth =  1.0F;
    dotRadius =  (float) 3;
    levelSpacing =  18.0F;
    leftOffset =  8.0F;
    fillPath =  new Path();
    strokePath =  new Path();
    // Runs last, so the paths exist before applyScale fills them; scale 3 keeps dotRadius at 3.
    scale.applyScale(3.0F);
  }
}
