/*
 * Draws and drives a draggable scroll thumb at the right edge of a TextView. The host forwards
 * scroll positions to onScrolled, touches to onInterceptTouch and handleTouch, and its canvas to
 * draw. onScrolled shows the thumb and posts FadeTask, which after the delay starts a 200 ms fade
 * that draw animates until the thumb hides. Dragging the held thumb jumps to a line through
 * KLOAEditText.moveToLine. The state, thumbY and the fade timing are shared by these paths, and
 * all callbacks run on the Handler of the constructing thread.
 */
package jp.qualefen.noname.filechooser;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import jp.qualefen.noname.kloa.edittext.KLOAEditText;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A scroller to be applied on a TextView.
 */
public final class FastScroller {

  @NotNull
  private final TextView textView;
  private final Drawable thumb;

  private int state;  // 0: hidden, 2: slow fade, 3: held, 4: fast fade

  private int thumbY;
  /**
   * -1 forces scrollability to be computed on the first onScrolled with a positive distance.
   */
  private int lastTotal = -1;
  private int lastPos;
  private boolean scrollable;
  private final int thumbWidth;
  private final int thumbHeight;
  private long lastTouchTime;

  private final Handler handler = new Handler();
  private final FadeTask fadeTask = new FadeTask();

  public interface ScrollCallback {
    void onActiveChanged(boolean active);
  }

  public FastScroller(@NotNull Context context, @NotNull TextView textView) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(textView, "textView");
    this.textView = textView;
    Resources res = context.getResources();
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      thumb = res.getDrawable(R.drawable.fastscroller_thumb_shape);
    } else {
      thumb = res.getDrawable(R.drawable.fastscroller_thumb);
    }
    thumbWidth = res.getDimensionPixelSize(R.dimen.fastscroll_thumb_width);
    thumbHeight = res.getDimensionPixelSize(R.dimen.fastscroll_thumb_height);
    state = 0;
  }

  /**
   * Sends a synthetic ACTION_CANCEL so the text view ends the gesture it began on ACTION_DOWN once
   * the thumb takes the touch.
   */
  private void cancelTouch() {
    MotionEvent me = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
    textView.onTouchEvent(me);
    me.recycle();
  }

  private void scrollToLine(float percentage) {
    // The line is the track fraction times the line count, truncated; other TextView types ignore
    // the request.
    int nLines = (int) (percentage * textView.getLineCount());
    if (textView instanceof KLOAEditText) {
      ((KLOAEditText) textView).moveToLine(nLines);
    }
  }

  private void updateThumbBounds() {
    int width = textView.getWidth();
    // Bounds sit at view-local top 0; draw supplies the vertical position by translating the
    // canvas.
    thumb.setBounds(width - thumbWidth, 0, width, thumbHeight);
    thumb.setAlpha(0xD0);
  }

  /**
   * Entering 2 reports active and cancels any pending fade, so each call restarts the timer that
   * onScrolled posts; entering 4 reports inactive. Bounds are reset only on a transition into 2.
   */
  public final void setState(int newState) {
    switch (newState) {
      case 0:
        handler.removeCallbacks(fadeTask);
        textView.invalidate();
        break;
      case 2:
        if (callback != null) callback.onActiveChanged(true);
        if (state != 2) updateThumbBounds();
        handler.removeCallbacks(fadeTask);
        break;
      case 3:
        handler.removeCallbacks(fadeTask);
        break;
      case 4:
        if (callback != null) callback.onActiveChanged(false);
        textView.invalidate();
        break;
      default:
    }
    this.state = newState;
  }

  private boolean needsBounds  = true;

  public final void onScrolled(int pos, int distance, int total) {
    // update "scrollable"
    if (lastTotal != total && distance > 0) {
      lastTotal = total;
      scrollable = (total / distance >= 1);
    }
    if (!scrollable) {
      if (state != 0) setState(0);  // hide
      return;
    }

    // Remaining scroll range: pos 2000 of range 4000 in a 1000 px view with a 100 px thumb puts
    // thumbY at 2000*900/4000 = 450. Skipped while held, so the drag keeps control of thumbY.
    total = total - distance;
    if (total > 0 && state != 3) {
      thumbY = pos * (textView.getHeight() - thumbHeight) / total;
      if (needsBounds) {
        updateThumbBounds();
        needsBounds = false;
      }
    }

    if (pos == lastPos) return;  // nothing to do!

    lastPos = pos;

    if (state != 3) {
      setState(2);  // show up
      handler.postDelayed(fadeTask, 1500);  // then fade out
    }
  }

  public final void draw(@Nullable Canvas c) {
    if (state == 0) return;
   
    int top = thumbY + textView.getScrollY();
    int width = textView.getWidth();

    int offsetX = textView.getScrollX();

    int alpha = -1;
    // Alpha falls from 208 to 0; opacity drops only below 104, where it is doubled, while the left
    // edge slides right, so alpha 104 shows half the thumb width. needsBounds makes the next
    // onScrolled restore full bounds.
    if (state == 4) {
      alpha = fadeTask.getFadeAlpha();
      if (alpha < 208 / 2) {
        thumb.setAlpha(alpha * 2);
      }
      int left = width - thumbWidth * alpha / 208;
      thumb.setBounds(left, 0, width, thumbHeight);
      needsBounds = true;
    }
    if (c != null) {
      c.translate(offsetX, top);
      thumb.draw(c);
      c.translate(-offsetX, -top);
    }

    // Alpha stays -1 outside the fade, so a visible thumb requests a redraw on every draw; the
    // fade ends by hiding once alpha reaches 0.
    if (alpha == 0) {
      setState(0);
    } else {
      textView.invalidate();
    }
  }

  @Nullable
  private ScrollCallback callback;

  public final void setCallback(@NotNull ScrollCallback callback) {
    Intrinsics.checkParameterIsNotNull(callback, "callback");
    this.callback = callback;
  }

  public final boolean onInterceptTouch(@NotNull MotionEvent me) {
    Intrinsics.checkParameterIsNotNull(me, "ev");
    if (state == 0) return false;
    switch (me.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (me.getX() > textView.getWidth() - thumbWidth
            && me.getY() >= thumbY && me.getY() <= thumbY + thumbHeight) {
          setState(3);  // held
          return true;
        }
        break;
    }
    return false;
  }

  public final boolean handleTouch(@NotNull MotionEvent me) {
    Intrinsics.checkParameterIsNotNull(me, "me");
    if (state == 0) return false;
    switch (me.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (me.getX() > textView.getWidth() - thumbWidth
            && me.getY() >= thumbY && me.getY() <= thumbY + thumbHeight) {
          setState(3);
          cancelTouch();
          return true;
        }
        break;
      case MotionEvent.ACTION_UP:
        // Releasing returns to shown and fades after 1000 ms rather than 1500.
        if (state == 3) {
          setState(2);
          handler.removeCallbacks(fadeTask);
          handler.postDelayed(fadeTask, 1000);
          return true;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (state == 3) {
          // Moves are throttled to one per 30 ms and ignored under 2 px, with the thumb centred on
          // the finger and clamped into the track. Height 1000, thumb 100 and y 500 give newY 450
          // and fraction 0.5. Every move while held is consumed.
          long now = System.currentTimeMillis();
          if (now - lastTouchTime > 30) {
            lastTouchTime = now;
            int height = textView.getHeight();
            int newY = (int) me.getY() - thumbHeight / 2;
            if (newY < 0) {
              newY = 0;
            } else if (newY + thumbHeight > height) {
              newY = height - thumbHeight;
            }
            if (Math.abs(thumbY - newY) < 2) return true; // to avoid too frequent scrolls
            thumbY = newY;
            scrollToLine((float) newY / (height - thumbHeight));
          }
          return true;
        }
        break;
    }
    return false;
  }

  public final class FadeTask implements Runnable {
    private long startTime;
    private long duration;

    /**
     * Falls linearly from 208 at startTime to 0 after duration: 50 ms into a 200 ms fade gives 208
     * - 208*50/200 = 156. Outside state 4 it is full alpha.
     */
    public final int getFadeAlpha() {
      if (state != 4) return 0xD0;
      int alpha;
      long now = SystemClock.uptimeMillis();
      if (now > startTime + duration) {
        alpha = 0;
      } else {
        long elapsed = now - startTime;
        alpha = (int) (0xD0 - (0xD0 * elapsed) / duration);
      }
      return alpha;
    }

    @Override
    public void run() {
      // there are two states this method works: 1. slow fade out 2. fast fade out
      if (state != 4) {
        // The first run after the delay starts the 200 ms fade; later runs in state 4 redraw or
        // hide.
        duration = 200;
        startTime = SystemClock.uptimeMillis();
        FastScroller.this.setState(4);  // to fast fade mode
      } else if (getFadeAlpha() > 0) {  // before it becomes invisible
        textView.invalidate();
      } else {
        FastScroller.this.setState(0);  // becomes invisible
      }
    }
  }
}
