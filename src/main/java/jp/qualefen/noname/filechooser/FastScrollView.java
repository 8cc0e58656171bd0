package jp.qualefen.noname.filechooser;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that hands its scrolling, drawing and touches to a FastScroller.
 */
public class FastScrollView extends EditText {

    private final FastScroller scroller;

    public FastScrollView(Context context) {
        super(context);
        scroller = new FastScroller(context, this);
    }

    public FastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new FastScroller(context, this);
    }

    public FastScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new FastScroller(context, this);
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        scroller.onScrolled(vert, getHeight(), computeVerticalScrollRange());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        scroller.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scroller.handleTouch(event) || super.onTouchEvent(event);
    }
}
