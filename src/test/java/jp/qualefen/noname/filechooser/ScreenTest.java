/*
 * Checks the editor's drawing by rendering the activity's whole window into a bitmap and reading
 * single pixels at points given relative to the editor. pixel does the rendering and the offset,
 * rightEdge narrows it to the column two pixels in from the editor's right edge, and themeColor
 * turns a theme attribute into the colour the editor is expected to paint. One test checks the
 * current-item background and a bullet. The other scrolls a long outline, drags the thumb to the
 * top, and lets the main looper run until the thumb is gone. The activity and editor come from
 * EditorTestBase.
 */
package jp.qualefen.noname.filechooser;

import static jp.qualefen.noname.filechooser.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.qualefen.noname.kloa.edittext.KLOAEditText;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric rasterise real pixels, so the bitmap reads reflect what
 * the views actually draw.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTest extends EditorTestBase {

    /** The colour that the screen shows at x, y of the editor. */
    private static int pixel(View screen, KLOAEditText editText, int x, int y) {
        // Every call draws the full decor view afresh, so the result shows the state at the moment
        // of the call.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        int[] at = new int[2];
        // Adding the editor's window position turns the editor-relative x, y into bitmap
        // coordinates; the sum must stay inside the bitmap or getPixel throws.
        editText.getLocationInWindow(at);
        return bitmap.getPixel(at[0] + x, at[1] + y);
    }

    /** The colour at the editor's right edge, thumbY pixels below its top. */
    private static int rightEdge(View screen, KLOAEditText editText, int thumbY) {
        // thumbY is measured from the editor's top, not the screen's.
        return pixel(screen, editText, editText.getWidth() - 2, thumbY);
    }

    private int themeColor(int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so an attribute that points at a colour resource is followed to the
        // colour itself, whose ARGB value is left in data.
        activity.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    @Test
    public void currentItemBackgroundAndBulletsAreDrawn() {
        View screen = activity.getWindow().getDecorView();
        editText.setItems(items(1, "a", 1, "b"));
        caretAt(editText, "b");
        shadowOf(Looper.getMainLooper()).idle();
        Layout layout = editText.getLayout();
        // The middle of a line in editor coordinates: line top and bottom are measured inside the
        // layout, so the padding above the text is added back.
        int first = editText.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2;
        int second = editText.getTotalPaddingTop() + (layout.getLineTop(1) + layout.getLineBottom(1)) / 2;
        // Sampled 30 pixels in from the right, away from the column that rightEdge reads.
        int right = editText.getWidth() - 30;
        assertEquals(themeColor(R.attr.colorCurrentItem), pixel(screen, editText, right, second));
        assertEquals(themeColor(R.attr.colorEditorBackground), pixel(screen, editText, right, first));
        // the bullet of the first item, left of its text
        assertNotEquals(themeColor(R.attr.colorEditorBackground),
                pixel(screen, editText, editText.getTotalPaddingLeft() + 8, first));
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void thumbShowsOnScrollDragsAndFades() {
        View screen = activity.getWindow().getDecorView();
        List<Object> levelsAndTexts = new ArrayList<>();
        // 200 one-line items make the layout much taller than the editor, so there is room to
        // scroll and a thumb to move.
        for (int i = 0; i < 200; i++) {
            levelsAndTexts.add(1);
            levelsAndTexts.add("item " + i);
        }
        editText.setItems(items(levelsAndTexts.toArray()));
        shadowOf(Looper.getMainLooper()).idle();
        int thumbHeight = activity.getResources().getDimensionPixelSize(R.dimen.fastscroll_thumb_height);
        // Centre of a thumb resting at the editor's bottom; before any scroll the thumb is at the
        // top, so this point still shows white.
        int bottomThumb = editText.getHeight() - thumbHeight / 2;
        assertEquals(Color.WHITE, rightEdge(screen, editText, bottomThumb));

        // The largest scroll, layout height minus view height, brings the thumb to the bottom,
        // where the pixel stops being white.
        editText.scrollTo(0, editText.getLayout().getHeight() - editText.getHeight());
        assertNotEquals(Color.WHITE, rightEdge(screen, editText, bottomThumb));

        // drag the thumb to the top: the caret goes to the first line
        float x = editText.getWidth() - 2;
        // Each event must report that it was handled; the DOWN lands on the bottom thumb, and
        // moving to half a thumb's height from the top maps to the first line, so the caret ends
        // at 0.
        assertTrue(editText.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, bottomThumb)));
        assertTrue(editText.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x, thumbHeight / 2f)));
        assertEquals(0, editText.getSelectionStart());
        assertTrue(editText.onTouchEvent(touch(MotionEvent.ACTION_UP, x, thumbHeight / 2f)));

        // the caret's scroll settles over a few frames, then the thumb waits and fades out
        for (int frame = 0; frame < 4; frame++) {
            // Four passes of 1600 ms, 6400 ms in all, each followed by one draw from rightEdge,
            // give the scroll and the fade both time and frames to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            rightEdge(screen, editText, thumbHeight / 2);
        }
        assertEquals(Color.WHITE, rightEdge(screen, editText, thumbHeight / 2));
    }
}
