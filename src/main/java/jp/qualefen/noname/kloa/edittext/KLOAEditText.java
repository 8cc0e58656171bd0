/*
 * Runs an outline editor on top of an editable text view: each newline-separated line is one item,
 * normally opened by a zero-width space marker, and `levels` holds that line's depth, open flag
 * and note at the same index. Spans carry the display: a BulletSpan with the level and a
 * collapsed-children flag on visible lines, and a ZeroSizeSpan on hidden lines. Both are rebuilt
 * by refreshSpans or refreshRange after every change to lines. Typed edits come in through
 * recordEdit after they happen. Structural commands build an undoable action, apply it with
 * redo(this) and push it onto the history. Every programmatic edit detaches the text watcher first
 * and attaches it again afterwards, so the watcher never sees those changes; `levels` must keep
 * one entry per text line for the index-based helpers to work.
 */
package jp.qualefen.noname.kloa.edittext;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.KeyEvent;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

import jp.qualefen.noname.filechooser.BulletSpan;
import jp.qualefen.noname.filechooser.FastScrollView;
import jp.qualefen.noname.filechooser.OutlineItem;
import jp.qualefen.noname.filechooser.UndoHistory;
import jp.qualefen.noname.filechooser.ZeroSizeSpan;

public final class KLOAEditText extends FastScrollView {

    /**
     * Filled with the theme's current-item colour; onDraw uses it to paint the box behind the item
     * holding the cursor.
     */
    private final Paint highlightPaint = new Paint();
    /**
     * Scratch rectangle that getLineBounds fills for each visual line while getItemRect builds its
     * union.
     */
    private final Rect tmpRect = new Rect();
    /**
     * Reused and returned by getItemRect on every call, so a caller must use it before the next
     * call.
     */
    private final Rect itemRect = new Rect();
    /**
     * May be null; every use checks it first.
     */
    private Callback callback;
    /**
     * One shared instance, so that removeWatcher detaches exactly the listener that addWatcher
     * attached.
     */
    private final TextWatcher textWatcher = new ZeroWidthSpaceWatcher(this);
    /**
     * Per-line depth, open flag and note, indexed by line number; every line insert or delete in
     * the text needs a matching insertLine or removeLine here.
     */
    private final LineNoteStore levels = new LineNoteStore();
    private final UndoHistory<KLOAEditText> history = new UndoHistory<>();
    /**
     * Only the spans that highlightText added, so clearHighlights removes those and leaves other
     * background spans alone.
     */
    private final List<BackgroundColorSpan> highlights = new ArrayList<>();

    public KLOAEditText(Context context) {
        super(context);
        setColorsFromTheme(context);
    }

    public KLOAEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorsFromTheme(context);
    }

    public KLOAEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColorsFromTheme(context);
    }

    /**
     * Each constructor calls this after the superclass setup; one TypedValue is reused, and
     * resolveAttribute with true follows references so `data` holds the final colour.
     */
    private final void setColorsFromTheme(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue value = new TypedValue();
        theme.resolveAttribute(jp.qualefen.noname.filechooser.R.attr.colorCurrentItem, value, true);
        highlightPaint.setColor(value.data);
        theme.resolveAttribute(jp.qualefen.noname.filechooser.R.attr.colorEditorBackground, value, true);
        setBackgroundColor(value.data);
    }

    /**
     * Called after each removeWatcher once a programmatic edit is complete, so typing is observed
     * again.
     */
    public final void addWatcher() {
        addTextChangedListener(textWatcher);
    }

    public final void removeWatcher() {
        removeTextChangedListener(textWatcher);
    }

    /**
     * The action is not run here. Callers make the change first, either through redo or by the
     * edit already made, and then record it. onChanged fires only when history.push reports that
     * undo or redo became possible or impossible.
     */
    private final void pushAction(UndoHistory.UndoableAction<KLOAEditText> action) {
        if (history.push(action)) {
            if (callback != null) {
                callback.onChanged();
            }
        }
    }

    // Inserts and removes a space so the layout at this offset is refreshed.
    private final void nudge(int offset) {
        // Every caller in this class detaches the watcher first, so the insert and delete pair
        // leaves the text unchanged and records nothing.
        Editable text = getText();
        if (text != null) {
            text.insert(offset, " ");
            text.delete(offset, offset + 1);
        }
    }

    private final Pair<Integer, Integer> getItemRange(int first, int last) {
        Editable text = getText();
        if (text != null) {
            int size = levels.size();
            if (first >= 0 && size > first) {
                if (last >= 0 && size > last && first <= last) {
                    int start = 0;
                    for (int line = 0; line < first; line++) {
                        // Each newline passed moves `start` one line down, so after `first` steps
                        // it sits on the first character of line `first`.
                        int newline = StringsKt.indexOf(text, '\n', start, false);
                        if (newline == -1) {
                            Log.e("KLOA", "Error: item " + first + " not found!");
                            return null;
                        }
                        start = newline + 1;
                    }
                    int end = start;
                    int count = last - first;
                    for (int line = 0; line < count; line++) {
                        int newline = StringsKt.indexOf(text, '\n', end, false);
                        if (newline == -1) {
                            Log.e("KLOA", "Error: item " + last + " not found!");
                            return null;
                        }
                        end = newline + 1;
                    }
                    // The last line has no newline, so its range stops at the text length.
                    int newline = StringsKt.indexOf(text, '\n', end, false);
                    if (newline == -1) {
                        newline = text.length();
                    } else {
                        newline++;
                    }
                    return new Pair<>(start, newline);
                }
            }
        }
        return null;
    }

    public final int getItemIndex(int offset) {
        Editable text = getText();
        if (text != null) {
            CharSequence before = StringsKt.subSequence(text, RangesKt.until(0, offset));
            if (before != null) {
                int count = 0;
                for (int index = 0; index < before.length(); index++) {
                    if (before.charAt(index) == '\n') {
                        count++;
                    }
                }
                return count;
            }
        }
        return -1;
    }

    // Returns the first item in the range with the same level as the given item,
    // or -1 if an item with a lower level comes first.
    private final int findLevelIndex(int index, IntProgression range) {
        // Deeper lines are stepped over as children; the check runs before the end test, so the
        // range's last line is compared too. Example: with levels [1,2,2,1], index 1 forward finds
        // 2, and index 2 forward meets level 1 first and gives -1. An empty range or an index
        // outside `levels` gives -1.
        int size = levels.size();
        if (index >= 0 && size > index) {
            int current = range.getFirst();
            int last = range.getLast();
            int step = range.getStep();
            if (step >= 0 ? current <= last : current >= last) {
                for (; levels.getLevel(current) != levels.getLevel(index); current += step) {
                    if (levels.getLevel(current) < levels.getLevel(index)) {
                        return -1;
                    }
                    if (current == last) {
                        return -1;
                    }
                }
                return current;
            }
        }
        return -1;
    }

    // True when the item has children and they are collapsed.
    private final boolean hasContinuation(int index) {
        // Only the first child's flag is read; toggleItem writes the same flag to every child.
        if (getChildCount(index) == 0) {
            return false;
        }
        return !levels.isEnabled(index + 1);
    }

    /**
     * The next sibling below; an item on the last line gets an empty range and so -1.
     */
    private final int findNextItem(int index) {
        return findLevelIndex(index, RangesKt.until(index + 1, levels.size()));
    }

    private final int findPrevItem(int index) {
        return findLevelIndex(index, RangesKt.downTo(index - 1, 0));
    }

    /**
     * Rebuilds every line's span from `levels`: all bullet and hidden spans are dropped, then each
     * line gets a BulletSpan if it is open or a ZeroSizeSpan if it is hidden. Lines beyond the
     * size of `levels` get no span.
     */
    private final void refreshSpans(boolean nudgeLines) {
        Editable text = getText();
        if (text != null) {
            int length = text.length();
            int line = 0;
            BulletSpan[] bulletSpans = text.getSpans(0, length, BulletSpan.class);
            ZeroSizeSpan[] hiddenSpans = text.getSpans(0, text.length(), ZeroSizeSpan.class);
            if (bulletSpans != null && bulletSpans.length != 0) {
                for (BulletSpan span : bulletSpans) {
                    text.removeSpan(span);
                }
            }
            if (hiddenSpans != null && hiddenSpans.length != 0) {
                for (ZeroSizeSpan span : hiddenSpans) {
                    text.removeSpan(span);
                }
            }
            // Limit 0 keeps trailing empty pieces, so there is one entry per line, one more than
            // the number of newlines.
            List<String> lines = StringsKt.split(text, new String[]{"\n"}, false, 0);
            // Spans are placed only where both a text line and a level entry exist.
            int count = Math.min(lines.size(), levels.size());
            int start = 0;
            for (; line < count; line++) {
                int end = lines.get(line).length() + start;
                if (levels.isEnabled(line)) {
                    // SPAN_EXCLUSIVE_INCLUSIVE keeps text typed at the end of a line inside its
                    // bullet span. The hidden-line span is SPAN_EXCLUSIVE_EXCLUSIVE and does not
                    // grow.
                    text.setSpan(new BulletSpan(levels.getLevel(line), hasContinuation(line)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    if (nudgeLines) {
                        nudge(start);
                    }
                } else {
                    text.setSpan(new ZeroSizeSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Skips the newline to reach the next line's first character.
                start = end + 1;
            }
        }
    }

    private final Pair<Integer, Integer> getLineRange(int offset) {
        Editable text = getText();
        if (text != null) {
            int start = StringsKt.lastIndexOf(text, '\n', offset - 1, false);
            // No earlier newline means the first line, whose marker sits at 0.
            if (start == -1) {
                start = 1;
            } else {
                start += 2;
            }
            // The search starts at `offset` itself, so a cursor placed on a newline ends the range
            // there.
            int newline = StringsKt.indexOf(text, '\n', offset, false);
            int end = newline == -1 ? text.length() : newline;
            return new Pair<>(start, end);
        }
        return null;
    }

    /**
     * Same result as getItemRange(index, index): the line start through its newline, or through
     * the text end for the last line.
     */
    private final Pair<Integer, Integer> getItemOffsets(int index) {
        Editable text = getText();
        if (text != null) {
            int size = levels.size();
            if (index >= 0 && size > index) {
                int start = 0;
                for (int line = 0; line < index; line++) {
                    int newline = StringsKt.indexOf(text, '\n', start, false);
                    if (newline == -1) {
                        Log.e("KLOA", "Error: item " + index + " not found!");
                        return null;
                    }
                    start = newline + 1;
                }
                int end = StringsKt.indexOf(text, '\n', start, false);
                if (end == -1) {
                    end = text.length();
                } else {
                    end++;
                }
                return new Pair<>(start, end);
            }
        }
        return null;
    }

    /**
     * BulletSpans that touch the visible text of the cursor's line; returns an empty array rather
     * than null.
     */
    public final BulletSpan[] getItemSpans(int offset) {
        Pair<Integer, Integer> range = getLineRange(offset);
        if (range != null) {
            Editable text = getText();
            BulletSpan[] spans;
            if (text != null) {
                spans = text.getSpans(range.getFirst(), range.getSecond(), BulletSpan.class);
                if (spans != null) {
                    return spans;
                }
            }
            spans = new BulletSpan[0];
            return spans;
        }
        return new BulletSpan[0];
    }

    public final String getLineText(int offset) {
        Pair<Integer, Integer> range = getLineRange(offset);
        if (range != null) {
            Editable text = getText();
            return String.valueOf(text != null ? text.subSequence(range.getFirst(), range.getSecond()) : null);
        }
        return "";
    }

    /**
     * Only stores the string as the line's note in `levels`; the text and the history are left
     * unchanged.
     */
    public final void setItemText(int index, String text) {
        levels.setNote(index, text);
    }

    /**
     * Finds the visual lines that make up the logical line under `offset`, clipped to the visible
     * window, and returns the union of their bounds. It returns an empty rectangle when there is
     * no text or layout.
     */
    private final Rect getItemRect(int offset) {
        itemRect.setEmpty();
        Editable text = getText();
        if (text != null) {
            Layout layout = getLayout();
            if (layout != null) {
                // The layout line under the offset serves as both ends of the search at first.
                int lastLine = layout.getLineForOffset(offset);
                int firstVisibleLine = layout.getLineForVertical(getScrollY());
                int lastVisibleLine = layout.getLineForVertical(getScrollY() + getHeight());
                int firstLine = lastLine - 1;
                // walk back to the first visual line of the item
                search:
                {
                    // If the offset is already on the top visible line or above it, the box starts
                    // there.
                    if (firstLine >= firstVisibleLine) {
                        int candidate = lastLine;
                        // A layout line that does not end in '\n' wraps into the next, so the walk
                        // moves up; at the top visible line it stops with that line included.
                        for (; text.charAt(layout.getLineEnd(firstLine) - 1) != '\n'; firstLine--) {
                            if (firstLine == firstVisibleLine) {
                                break search;
                            }
                            candidate = firstLine;
                        }
                        firstLine = candidate;
                    } else {
                        firstLine = lastLine;
                    }
                }
                // walk forward to the last visual line of the item
                for (; lastLine < lastVisibleLine; lastLine++) {
                    // Stops at the line ending in '\n' or at the text end; `end` past the text
                    // marks the last line.
                    int end = layout.getLineEnd(lastLine) - 1;
                    if (end >= text.length() || text.charAt(end) == '\n') {
                        break;
                    }
                }
                // itemRect starts empty, and Rect.union on an empty rectangle takes the first
                // line's bounds.
                if (firstLine <= lastLine) {
                    while (true) {
                        getLineBounds(firstLine, tmpRect);
                        itemRect.union(tmpRect);
                        if (firstLine == lastLine) {
                            break;
                        }
                        firstLine++;
                    }
                }
                return itemRect;
            }
            return itemRect;
        }
        return itemRect;
    }

    // Number of following items with a deeper level than the given item.
    private final int getChildCount(int index) {
        // Counts the run of lines right after `index` whose level is greater than its own; the run
        // ends at the first line with an equal or lower level. Example: levels [1,2,3,2,1] give 3
        // for index 0 and 1 for index 1. An index out of range gives 0.
        int size = levels.size();
        int count = 0;
        if (index >= 0 && size > index) {
            int level = levels.getLevel(index);
            while (true) {
                index++;
                if (index >= levels.size() || level >= levels.getLevel(index)) {
                    return count;
                }
                count++;
            }
        }
        return count;
    }

    /**
     * Replaces any earlier highlights with yellow spans on each match of `str`, and returns
     * whether anything matched.
     */
    public final boolean highlightText(String str) {
        clearHighlights();
        ArrayList<Integer> found = new ArrayList<>();
        Editable text = getText();
        if (text != null) {
            int position = 0;
            // The first search starts at offset 1, past the first line's leading character. Each
            // later search starts one past the last match, so overlapping matches are all found.
            while (position <= StringsKt.getLastIndex(text)) {
                position = StringsKt.indexOf(text, str, position + 1, false);
                if (position == -1) {
                    break;
                }
                found.add(position);
            }
            if (!found.isEmpty()) {
                for (Integer start : found) {
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed next to a match out of the
                    // highlight.
                    BackgroundColorSpan span = new BackgroundColorSpan(Color.YELLOW);
                    highlights.add(span);
                    text.setSpan(span, start, str.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public final void clearHighlights() {
        for (BackgroundColorSpan span : highlights) {
            Editable text = getText();
            if (text != null) {
                text.removeSpan(span);
            }
        }
        highlights.clear();
    }

    public final void setIsOpenString(String str) {
        ArrayList<Boolean> flags = new ArrayList<>(str.length());
        for (int index = 0; index < str.length(); index++) {
            flags.add(str.charAt(index) == 'T');
        }
        int index = 0;
        for (Boolean flag : flags) {
            // Characters beyond the last line are ignored, and lines beyond the string keep their
            // current flags.
            if (index >= levels.size()) {
                break;
            }
            levels.setEnabled(index, flag);
            index++;
        }
        // No nudge is needed; the span swap alone changes what is shown.
        refreshSpans(false);
    }

    public final String getIsOpenString() {
        return levels.toFlagString();
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final boolean hasHighlights() {
        return !highlights.isEmpty();
    }

    public final boolean canUndo() {
        return history.canUndo();
    }

    public final boolean canRedo() {
        return history.canRedo();
    }

    public final void clearHistory() {
        history.clear();
    }

    /**
     * Passes the history's snapshot through; restoreState gives such a pair back to the history.
     */
    public final Pair<List<UndoHistory.UndoableAction<KLOAEditText>>, Integer> getHistoryState() {
        return history.snapshot();
    }

    public final void restoreState(Pair<? extends List<? extends UndoHistory.UndoableAction<KLOAEditText>>, Integer> state) {
        history.restore(state);
    }

    /**
     * Returns the item at `index` followed by each of its descendants, with level, line text and
     * note; an out-of-range index or a failed range gives an empty list.
     */
    public final List<OutlineItem> getItemsAt(int index) {
        Editable text = getText();
        if (text != null) {
            int size = levels.size();
            if (index >= 0 && size > index) {
                int childCount = getChildCount(index);
                Pair<Integer, Integer> range = getItemRange(index, index + childCount);
                if (range != null) {
                    // The range ends with a newline unless it reaches the text end, so the split
                    // may add an empty last piece; only the first childCount + 1 pieces are read.
                    List<String> lines = StringsKt.split(text.subSequence(range.getFirst(), range.getSecond()),
                            new String[]{"\n"}, false, 0);
                    int count = childCount + 1;
                    ArrayList<OutlineItem> items = new ArrayList<>(count);
                    for (int offset = 0; offset < count; offset++) {
                        int line = index + offset;
                        // Line text is taken from the line's first character, so the leading
                        // marker is part of it.
                        items.add(new OutlineItem(getItemLevel(line), lines.get(offset), levels.getNote(line)));
                    }
                    return items;
                }
                return CollectionsKt.emptyList();
            }
            return CollectionsKt.emptyList();
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Pairs each line with its level and note; it needs at least as many text lines as `levels`
     * entries.
     */
    public final List<OutlineItem> getItems() {
        Editable text = getText();
        if (text != null) {
            List<String> lines = StringsKt.split(text, new String[]{"\n"}, false, 0);
            int count = levels.size();
            ArrayList<OutlineItem> items = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                items.add(new OutlineItem(levels.getLevel(index), lines.get(index), levels.getNote(index)));
            }
            return items;
        }
        return CollectionsKt.emptyList();
    }

    public final void setItems(List<OutlineItem> items) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        levels.clear();
        int size = items.size();
        int start = 0;
        for (int index = 0; index < size; index++) {
            OutlineItem item = items.get(index);
            builder.append("\u200b");
            builder.append(item.getText());
            builder.append("\n");
            // The span covers the marker and the text but not the newline, as in refreshSpans.
            builder.setSpan(new BulletSpan(item.getLevel(), false), start,
                    start + 1 + item.getText().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            start = builder.length();
            // Lines are appended in order, so each insert lands at the end of `levels`.
            levels.insertLine(index, item.getLevel());
            // Empty notes are not stored, so those lines keep whatever note insertLine leaves.
            if (item.getNote().length() > 0) {
                levels.setNote(index, item.getNote());
            }
        }
        // Drops the newline after the last item, so the text has exactly as many lines as there
        // are items.
        builder.delete(builder.length() - 1, builder.length());
        // The watcher is off while the text is replaced, so loading records no edit.
        removeWatcher();
        setText(builder);
        // Puts the cursor just after the first item's marker.
        setSelection(1);
        addWatcher();
        // Clears history after the load, so undo cannot reach content from before it.
        history.clear();
    }

    /**
     * Reports the cursor before each layout pass, so the listener also hears of position changes
     * that come from relayout.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (callback != null) {
            callback.onCursorMoved(getSelectionStart());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Called with the new start before the superclass handles the change.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (callback != null) {
            callback.onCursorMoved(selStart);
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    public final int getItemLevel(int index) {
        return levels.getLevel(index);
    }

    public final String getItemNote(int index) {
        return levels.getNote(index);
    }

    /**
     * Moves the cursor to the nearest other line whose text or note contains `str`, searching in
     * one direction and wrapping round; the current line is tested last or not at all.
     */
    public final void searchItem(final String str, boolean forward) {
        Editable text = getText();
        if (text != null) {
            final List<String> lines = StringsKt.split(text, new String[]{"\n"}, false, 0);
            // The line under the cursor is the point the search starts from, and it is itself
            // excluded.
            int current = getItemIndex(getSelectionStart());

            // Selects the item when its text or note contains the search string.
            final class LineSearcher {
                /**
                 * When a line matches, the cursor goes right after its marker and true ends the
                 * search.
                 */
                boolean matches(int line) {
                    // A null note counts as no match in the note, so only the line text is tested.
                    String note = levels.getNote(line);
                    if ((note == null || StringsKt.indexOf(note, str, 0, false) == -1)
                            && StringsKt.indexOf(lines.get(line), str, 0, false) == -1) {
                        return false;
                    }
                    Pair<Integer, Integer> offsets = getItemOffsets(line);
                    if (offsets != null) {
                        Integer start = offsets.getFirst();
                        if (start != null) {
                            setSelection(start + 1);
                        }
                    }
                    return true;
                }
            }

            LineSearcher searcher = new LineSearcher();
            // Forward: from the next line to the last line, then from 0 to the line before the
            // current one. Example: with 5 lines and current 2 the order is 3, 4, 0, 1.
            if (forward) {
                int line = current + 1;
                int lastIndex = lines.size() - 1;
                if (line <= lastIndex) {
                    while (true) {
                        if (searcher.matches(line)) {
                            return;
                        }
                        if (line == lastIndex) {
                            break;
                        }
                        line++;
                    }
                }
                for (int wrapped = 0; wrapped < current; wrapped++) {
                    if (searcher.matches(wrapped)) {
                        return;
                    }
                }
            } else {
                // Backward: from the line above down to 0, then from the last line down to current
                // + 1. Example: with 5 lines and current 2 the order is 1, 0, 4, 3.
                for (int line = current - 1; line >= 0; line--) {
                    if (searcher.matches(line)) {
                        return;
                    }
                }
                int line = lines.size() - 1;
                int stop = current + 1;
                if (line >= stop) {
                    for (; !searcher.matches(line); line--) {
                        if (line == stop) {
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds the spans of lines `first` to `last` only, in the same way refreshSpans does. Both
     * ends are clamped into the line range, so callers may pass one line past either end of the
     * block.
     */
    public final void refreshRange(int first, int last, boolean nudgeLines) {
        Editable text = getText();
        if (text != null) {
            if (last < first) {
                return;
            }
            // Example: with 5 lines, (-1, 6) is clamped to (0, 4).
            if (first < 0) {
                first = 0;
            } else if (first >= levels.size()) {
                first = levels.size() - 1;
            }
            if (last < 0) {
                last = 0;
            } else if (last >= levels.size()) {
                last = levels.size() - 1;
            }
            int start = 0;
            for (int line = 0; line < first; line++) {
                start = StringsKt.indexOf(text, '\n', start, false) + 1;
            }
            int count = last - first + 1;
            // `first` is reused as the current line index and moves on together with `start`.
            for (int n = 0; n < count; n++) {
                int end = StringsKt.indexOf(text, '\n', start, false);
                if (end == -1) {
                    end = text.length();
                }
                // Spans end before the newline, so the spans found here belong to this line only.
                BulletSpan[] bulletSpans = text.getSpans(start, end, BulletSpan.class);
                ZeroSizeSpan[] hiddenSpans = text.getSpans(start, end, ZeroSizeSpan.class);
                if (bulletSpans != null && bulletSpans.length != 0) {
                    for (BulletSpan span : bulletSpans) {
                        text.removeSpan(span);
                    }
                }
                if (hiddenSpans != null && hiddenSpans.length != 0) {
                    for (ZeroSizeSpan span : hiddenSpans) {
                        text.removeSpan(span);
                    }
                }
                // An open line gets a bullet with its level and collapsed-children flag; a hidden
                // line gets a ZeroSizeSpan.
                if (levels.isEnabled(first)) {
                    text.setSpan(new BulletSpan(levels.getLevel(first), hasContinuation(first)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    if (nudgeLines) {
                        nudge(start);
                    }
                } else {
                    text.setSpan(new ZeroSizeSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start = end + 1;
                first++;
            }
        }
    }

    public final void insertNewItem(int offset, int index, int level) {
        removeWatcher();
        Editable text = getText();
        if (text != null) {
            text.insert(offset, "\n\u200b");
        }
        levels.insertLine(index, level);
        // The line above is refreshed too, because its child count, and so its collapsed-children
        // flag, may change.
        refreshRange(index - 1, index, false);
        addWatcher();
        // Offset + 2 puts the cursor after the new marker.
        setSelection(offset + 2);
    }

    /**
     * Moves `count` lines in both stores: their levels and notes are moved from `from` to `to`,
     * and the text block is removed at `removeStart` and inserted at `insertStart`. The cursor
     * ends just after the marker of the moved block.
     */
    public final void moveItems(int from, int count, int to, int removeStart, String rmText, int insertStart,
            String insText) {
        Editable text = getText();
        if (text != null) {
            int[] movedLevels = new int[count];
            String[] movedNotes = new String[count];
            // Each removeLine pulls the next line up into `from`, so the same index is read
            // `count` times.
            for (int n = 0; n < count; n++) {
                movedLevels[n] = levels.getLevel(from);
                movedNotes[n] = levels.getNote(from);
                levels.removeLine(from);
            }
            // The moved lines get their saved levels and notes back, one per target line.
            for (int n = 0; n < count; n++) {
                int line = to + n;
                levels.insertLine(line, movedLevels[n]);
                String note = movedNotes[n];
                if (note != null) {
                    levels.setNote(line, note);
                }
            }
            removeWatcher();
            // `insertStart` is an offset in the text after this deletion.
            text.delete(removeStart, rmText.length() + removeStart);
            text.insert(insertStart, insText);
            int selection = insertStart + 1;
            setSelection(selection);
            // Refreshes both the old and new places plus one line on each side; refreshRange
            // clamps any overrun.
            if (from < to) {
                refreshRange(from - 1, count + to + 1, false);
            } else {
                refreshRange(to - 1, from + count + 1, false);
            }
            // Nudges the end of each moved line (the item and its getChildCount(to) children), or
            // the text end if the lines run out.
            int position = insertStart - 1;
            int childCount = getChildCount(to);
            if (childCount >= 0) {
                int n = 0;
                while (true) {
                    position = StringsKt.indexOf(text, '\n', position + 1, false);
                    if (position == -1) {
                        nudge(text.length());
                        break;
                    }
                    nudge(position);
                    if (n == childCount) {
                        break;
                    }
                    n++;
                }
            }
            // When the block moved down, the gap it left is still at removeStart, so that spot and
            // the character before it are nudged. When it moved up, the gap shifted right by the
            // inserted length. Example: removeStart 10 with insText length 6 nudges 16 and 15.
            if (removeStart < insertStart) {
                nudge(removeStart);
                if (removeStart > 0) {
                    removeStart--;
                    nudge(removeStart);
                }
            } else {
                nudge(insText.length() + removeStart);
                removeStart += insText.length();
                removeStart--;
                nudge(removeStart);
            }
            addWatcher();
            // Set again because the nudges before this may have moved the cursor.
            setSelection(selection);
        }
    }

    /**
     * Records an edit that the text already holds. It first brings `levels` up to date with the
     * removed and added lines, then chooses an undo action for the kind of edit and refreshes the
     * spans that action touches.
     */
    public final void recordEdit(int position, String removedText, String insertedText, SparseIntArray removedLevels,
            SparseIntArray addedLevels) {
        // Stored highlight offsets may no longer match the edited text, so they are dropped.
        clearHighlights();
        SparseArray<String> removedNotes = new SparseArray<>();
        if (removedLevels.size() > 0) {
            // SparseIntArray keys run in ascending order, so walking backwards removes higher
            // lines first and lower keys stay valid. Each note is saved before its line goes.
            for (int n = removedLevels.size() - 1; n >= 0; n--) {
                int key = removedLevels.keyAt(n);
                removedNotes.put(key, levels.getNote(key));
                levels.removeLine(key);
            }
        }
        SparseArray<String> savedNotes = removedNotes.size() <= 0 ? null : removedNotes;
        // Inserting in ascending key order puts each new line at its final index.
        if (addedLevels.size() > 0) {
            int size = addedLevels.size();
            for (int n = 0; n < size; n++) {
                levels.insertLine(addedLevels.keyAt(n), addedLevels.valueAt(n));
            }
        }
        // No line change: one typed or one deleted character becomes a CharInsertAction, whose
        // flag tells insertion from deletion; any other text change becomes a TextChangeAction
        // without level data.
        if (removedLevels.size() == 0 && addedLevels.size() == 0) {
            CharInsertAction action;
            if (removedText.length() == 0 && insertedText.length() == 1) {
                action = new CharInsertAction(position, insertedText.charAt(0), true);
            } else {
                if (removedText.length() != 1 || insertedText.length() != 0) {
                    pushAction(new TextChangeAction(position, removedText, insertedText, null, null, null, null));
                    return;
                }
                action = new CharInsertAction(position, removedText.charAt(0), false);
            }
            pushAction(action);
        } else if (removedText.length() == 0 && "\n\u200b".equals(insertedText)) {
            pushAction(new BlockEditAction(position, true, addedLevels.keyAt(0), addedLevels.valueAt(0)));
            refreshRange(addedLevels.keyAt(0) - 1, addedLevels.keyAt(0), false);
        } else if ("\n\u200b".equals(removedText) && insertedText.length() == 0) {
            pushAction(new BlockEditAction(position, false, removedLevels.keyAt(0), removedLevels.valueAt(0)));
            refreshRange(removedLevels.keyAt(0) - 1, removedLevels.keyAt(0) - 1, false);
            removeWatcher();
            nudge(position);
            addWatcher();
        } else {
            // Any other mix of text and lines keeps the levels and saved notes in the action, and
            // every span is rebuilt.
            pushAction(new TextChangeAction(position, removedText, insertedText, removedLevels, addedLevels,
                    savedNotes, null));
            refreshSpans(false);
        }
    }

    public final void removeItem(int offset, int index) {
        removeWatcher();
        Editable text = getText();
        if (text != null) {
            text.delete(offset, offset + 2);
        }
        levels.removeLine(index);
        int previous = index - 1;
        // The joined line above is refreshed with a nudge so its bullet and layout update.
        refreshRange(previous, previous, true);
        addWatcher();
        setSelection(offset);
    }

    /**
     * Adds `delta` to the level of `first` and of the `childCount` lines after it, then refreshes
     * those lines and puts the cursor after the marker of `first`. It does no range check itself;
     * addIndent is the caller that rejects levels below 1.
     */
    public final void shiftLevels(int first, int delta, int childCount) {
        for (int n = 0; n <= childCount; n++) {
            int line = first + n;
            levels.setLevel(line, levels.getLevel(line) + delta);
        }
        removeWatcher();
        refreshRange(first, childCount + first, true);
        addWatcher();
        Pair<Integer, Integer> offsets = getItemOffsets(first);
        if (offsets != null) {
            setSelection(offsets.getFirst() + 1);
        }
    }

    /**
     * Inserts the items above line `index`, and the existing line moves down. Nothing happens for
     * an out-of-range index or an empty list.
     */
    public final void insertItems(List<OutlineItem> items, int index) {
        int size = levels.size();
        if (index >= 0 && size > index && !items.isEmpty()) {
            int baseLevel = levels.getLevel(index);
            int firstLevel = items.get(0).getLevel();
            SparseIntArray addedLevels = new SparseIntArray();
            SparseArray<String> addedNotes = new SparseArray<>();
            StringBuilder builder = new StringBuilder();
            int count = items.size();
            for (int n = 0; n < count; n++) {
                builder.append('\u200b');
                builder.append(items.get(n).getText());
                builder.append('\n');
                int line = index + n;
                // Levels are rebased so the first item takes the level of the line it displaces
                // and the rest keep their spacing. Example: base level 2 and item levels [3,4,3]
                // give [2,3,2].
                addedLevels.append(line, items.get(n).getLevel() - firstLevel + baseLevel);
                addedNotes.append(line, items.get(n).getNote());
            }
            Pair<Integer, Integer> offsets = getItemOffsets(index);
            if (offsets != null) {
                Integer start = offsets.getFirst();
                if (start != null) {
                    // The text goes in at the start of line `index`; the action is applied through
                    // redo first and then recorded.
                    TextChangeAction action = new TextChangeAction(start, "", builder, null, addedLevels, null,
                            addedNotes);
                    action.redo(this);
                    pushAction(action);
                }
            }
        }
    }

    /**
     * Removes the item at `index` with all its descendants as one undoable action and returns them
     * as OutlineItems.
     */
    public final List<OutlineItem> removeItems(int index) {
        Editable text = getText();
        if (text != null) {
            int size = levels.size();
            if (index >= 0 && size > index) {
                int childCount = getChildCount(index);
                int last = index + childCount;
                Pair<Integer, Integer> range = getItemRange(index, last);
                if (range != null) {
                    boolean isLast = last == levels.size() - 1;
                    // If the block runs from the first line to the last, nothing is removed and an
                    // empty list is returned.
                    if (isLast && index == 0) {
                        return CollectionsKt.emptyList();
                    }
                    int start = range.getFirst();
                    // the last item takes the preceding newline with it
                    int removeStart = isLast ? start - 1 : start;
                    int end = range.getSecond();
                    List<String> lines = isLast
                            ? StringsKt.split(text.subSequence(removeStart + 1, end), new String[]{"\n"}, false, 0)
                            : StringsKt.split(text.subSequence(removeStart, end), new String[]{"\n"}, false, 0);
                    // Levels and notes are kept under their line numbers, ascending, for the
                    // action to restore.
                    SparseIntArray removedLevels = new SparseIntArray();
                    SparseArray<String> removedNotes = new SparseArray<>();
                    int count = childCount + 1;
                    for (int n = 0; n < count; n++) {
                        int line = index + n;
                        removedLevels.append(line, levels.getLevel(line));
                        removedNotes.append(line, levels.getNote(line));
                    }
                    ArrayList<OutlineItem> items = new ArrayList<>(count);
                    for (int n = 0; n < count; n++) {
                        int line = index + n;
                        items.add(new OutlineItem(getItemLevel(line), lines.get(n), levels.getNote(line)));
                    }
                    TextChangeAction action = new TextChangeAction(removeStart, text.subSequence(removeStart, end),
                            "", removedLevels, null, removedNotes, null);
                    // Applied through redo so the history holds exactly what was done.
                    action.redo(this);
                    pushAction(action);
                    return items;
                }
                return CollectionsKt.emptyList();
            }
            return CollectionsKt.emptyList();
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Puts `insertedText` in place of `removedText` at `position`, then removes and adds lines in
     * `levels` as the arrays give.
     */
    public final void replaceWithLevels(int position, CharSequence removedText, CharSequence insertedText,
            SparseIntArray removedLevels, SparseIntArray addedLevels, SparseArray<String> addedNotes) {
        Editable text = getText();
        if (text != null) {
            removeWatcher();
            text.replace(position, removedText.length() + position, insertedText);
            addWatcher();
            if (removedLevels != null) {
                // Lines are removed from the highest key down and added from the lowest up, so
                // each key refers to the line layout at that moment.
                for (int n = removedLevels.size() - 1; n >= 0; n--) {
                    levels.removeLine(removedLevels.keyAt(n));
                }
            }
            if (addedLevels != null) {
                int size = addedLevels.size();
                for (int n = 0; n < size; n++) {
                    levels.insertLine(addedLevels.keyAt(n), addedLevels.valueAt(n));
                    if (addedNotes != null) {
                        // Notes are read by the same position n as the levels, so both arrays must
                        // list the same lines in the same order.
                        levels.setNote(addedNotes.keyAt(n), addedNotes.valueAt(n));
                    }
                }
            }
            removeWatcher();
            // The spans are rebuilt with nudges only when lines changed; plain text edits keep
            // their spans.
            if (removedLevels != null || addedLevels != null) {
                refreshSpans(true);
            }
            addWatcher();
            int end = insertedText.length() + position;
            setSelection(end >= text.length() ? text.length()
                    : text.charAt(end) == '\u200b' ? position + insertedText.length() + 1
                    : position + insertedText.length());
        }
    }

    public final void indentItem(int index) {
        Editable text = getText();
        if (text != null) {
            int next = findNextItem(index);
            if (next == -1) {
                return;
            }
            int childCount = getChildCount(index);
            // With no sibling after `next`, the target is the line just past next's subtree.
            int afterNext = findNextItem(next);
            if (afterNext == -1) {
                afterNext = next + getChildCount(next) + 1;
            }
            Pair<Integer, Integer> range = getItemRange(index, index + childCount);
            if (range != null) {
                int start = range.getFirst();
                int end = range.getSecond();
                // A target past the last line has no offsets, so the insert point becomes the text
                // end.
                Pair<Integer, Integer> targetOffsets = getItemOffsets(afterNext);
                Integer targetStart;
                int insertAt;
                if (targetOffsets != null && (targetStart = targetOffsets.getFirst()) != null) {
                    insertAt = targetStart;
                } else {
                    insertAt = text.length();
                }
                String moved = text.subSequence(start, end).toString();
                // Both the target line and the insert offset are given as they will be once the
                // block has been removed from above them.
                LineTextAction action = new LineTextAction(index, childCount + 1, afterNext - childCount - 1, moved,
                        start, insertAt - moved.length(), levels.size());
                action.redo(this);
                pushAction(action);
            }
        }
    }

    public final void outdentItem(int index) {
        Editable text = getText();
        if (text != null) {
            int previous = findPrevItem(index);
            if (previous == -1) {
                return;
            }
            int childCount = getChildCount(index);
            // The target lies above the block, so its offset does not change when the block is
            // removed.
            Pair<Integer, Integer> targetOffsets = getItemOffsets(previous);
            if (targetOffsets != null) {
                Integer targetStart = targetOffsets.getFirst();
                if (targetStart != null) {
                    int insertAt = targetStart;
                    Pair<Integer, Integer> range = getItemRange(index, index + childCount);
                    if (range != null) {
                        int start = range.getFirst();
                        String moved = text.subSequence(start, range.getSecond()).toString();
                        LineTextAction action = new LineTextAction(index, childCount + 1, previous, moved, start,
                                insertAt, levels.size());
                        action.redo(this);
                        pushAction(action);
                    }
                }
            }
        }
    }

    /**
     * Resets to a single empty item at level 1: history, then `levels`, then the text made of one
     * marker with its bullet.
     */
    public final void clearAll() {
        clearHistory();
        levels.clear();
        levels.insertLine(0, 1);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("\u200b");
        builder.setSpan(new BulletSpan(1, false), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        removeWatcher();
        setText(builder);
        addWatcher();
        // Cursor after the only marker, where typing goes into the item's text.
        setSelection(1);
    }

    /**
     * Inserts one character with the watcher off and puts the cursor after it.
     */
    public final void insertChar(int offset, char c) {
        removeWatcher();
        Editable text = getText();
        if (text != null) {
            text.insert(offset, String.valueOf(c));
        }
        addWatcher();
        setSelection(offset + 1);
    }

    /**
     * Needs a layout; moves the cursor to the first offset of the given visual line.
     */
    public final void moveToLine(int line) {
        setSelection(getLayout().getLineStart(line));
    }

    /**
     * Deletes the character at `offset` with the watcher off and leaves the cursor where it was.
     */
    public final void deleteChar(int offset) {
        removeWatcher();
        Editable text = getText();
        if (text != null) {
            text.delete(offset, offset + 1);
        }
        addWatcher();
        setSelection(offset);
    }

    /**
     * Changes the level of an item and its children by `delta` as one undoable action.
     */
    public final void addIndent(int index, int delta) {
        int size = levels.size();
        if (index >= 0 && size > index) {
            // Levels must stay at 1 or above. Example: level 1 with delta -1 gives 0, so nothing
            // changes.
            if (levels.getLevel(index) + delta <= 0) {
                return;
            }
            ShiftLinesAction action = new ShiftLinesAction(index, delta, getChildCount(index));
            action.redo(this);
            pushAction(action);
        }
    }

    /**
     * The reverse of replaceWithLevels: the added lines are dropped, the removed lines and their
     * notes come back, and `insertedText` is replaced by `removedText`.
     */
    public final void undoReplace(int position, CharSequence removedText, CharSequence insertedText,
            SparseIntArray removedLevels, SparseIntArray addedLevels, SparseArray<String> removedNotes) {
        Editable text = getText();
        if (text != null) {
            // Added lines are removed from the highest key down, then removed lines are put back
            // from the lowest up, so each key refers to the layout of that moment.
            if (addedLevels != null) {
                for (int n = addedLevels.size() - 1; n >= 0; n--) {
                    levels.removeLine(addedLevels.keyAt(n));
                }
            }
            if (removedLevels != null) {
                int size = removedLevels.size();
                for (int n = 0; n < size; n++) {
                    levels.insertLine(removedLevels.keyAt(n), removedLevels.valueAt(n));
                    if (removedNotes != null) {
                        levels.setNote(removedNotes.keyAt(n), removedNotes.valueAt(n));
                    }
                }
            }
            removeWatcher();
            // `levels` already matches here, so the span rebuild that follows sees the restored
            // line count.
            text.replace(position, insertedText.length() + position, removedText);
            if (removedLevels != null || addedLevels != null) {
                refreshSpans(true);
            }
            addWatcher();
            int selection;
            // The cursor goes after the restored text, stepping past a marker when one follows.
            if (removedText.length() + position >= text.length()) {
                selection = text.length();
            } else {
                char next = text.charAt(removedText.length() + position);
                selection = position + removedText.length();
                if (next == '\u200b') {
                    selection++;
                }
            }
            setSelection(selection);
        }
    }

    /**
     * Moves the cursor for the four arrow keys so that it skips hidden lines and never rests in
     * front of a marker. Other keys do nothing.
     */
    public final void moveCursor(int keyCode) {
        Editable text = getText();
        if (text != null) {
            int selectionStart = getSelectionStart();
            int target;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP: {
                    Selection.moveUp(getText(), getLayout());
                    // Keeps moving up while the line is hidden; the index is counted down rather
                    // than read again.
                    for (int line = getItemIndex(getSelectionStart()); !levels.isEnabled(line); line--) {
                        Selection.moveUp(getText(), getLayout());
                    }
                    // Landing just before a marker moves the cursor one step on, into the item's
                    // text.
                    if (text.charAt(getSelectionStart()) == '\u200b') {
                        target = getSelectionStart() + 1;
                        break;
                    }
                    return;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    Selection.moveDown(getText(), getLayout());
                    int line = getItemIndex(getSelectionStart());
                    while (!levels.isEnabled(line)) {
                        Selection.moveDown(getText(), getLayout());
                        line++;
                        // If no open line lies below, the cursor goes back to where it started.
                        if (line >= levels.size()) {
                            setSelection(selectionStart);
                            return;
                        }
                    }
                    if (getSelectionStart() == text.length()) {
                        return;
                    }
                    if (text.charAt(getSelectionStart()) == '\u200b') {
                        target = getSelectionStart() + 1;
                        break;
                    }
                    return;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // Offset 1 is right after the first line's marker, so there is nowhere further
                    // left to go.
                    if (selectionStart <= 1) {
                        return;
                    }
                    int previous = selectionStart - 1;
                    setSelection(text.charAt(previous) == '\u200b' ? selectionStart - 2 : previous);
                    int line = getItemIndex(getSelectionStart());
                    // On a hidden line the cursor jumps to the end of the nearest open line above,
                    // just before its newline; if none exists it stays put.
                    if (!levels.isEnabled(line)) {
                        Integer visible = null;
                        for (int candidate = 0; candidate < line; candidate++) {
                            if (levels.isEnabled(candidate)) {
                                visible = candidate;
                            }
                        }
                        if (visible == null) {
                            setSelection(selectionStart);
                            return;
                        }
                        Integer end = null;
                        Pair<Integer, Integer> offsets = getItemOffsets(visible);
                        if (offsets != null) {
                            end = offsets.getSecond();
                        }
                        if (end == null) {
                            setSelection(selectionStart);
                            return;
                        }
                        target = end - 1;
                        break;
                    }
                    return;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (selectionStart == text.length()) {
                        return;
                    }
                    // From the last character the only move is to the text end.
                    if (selectionStart == text.length() - 1) {
                        setSelection(text.length());
                        return;
                    }
                    int next = selectionStart + 1;
                    setSelection(text.charAt(next) == '\u200b' ? selectionStart + 2 : next);
                    int line = getItemIndex(getSelectionStart());
                    if (!levels.isEnabled(line)) {
                        Integer visible = null;
                        for (int candidate = line + 1; candidate < levels.size(); candidate++) {
                            if (levels.isEnabled(candidate)) {
                                visible = candidate;
                                break;
                            }
                        }
                        if (visible == null) {
                            setSelection(selectionStart);
                            return;
                        }
                        Integer start = null;
                        Pair<Integer, Integer> offsets = getItemOffsets(visible);
                        if (offsets != null) {
                            start = offsets.getFirst();
                        }
                        if (start == null) {
                            setSelection(selectionStart);
                            return;
                        }
                        // On a hidden line the cursor jumps to just after the marker of the next
                        // open line; if none exists it stays put.
                        target = start + 1;
                        break;
                    }
                    return;
                }
                default:
                    return;
            }
            setSelection(target);
        }
    }

    /**
     * Acts only when the history returns true: then the listener is told and the highlights are
     * dropped, because the text has changed beneath them.
     */
    public final void undo() {
        if (history.undo(this)) {
            if (callback != null) {
                callback.onChanged();
            }
            clearHighlights();
        }
    }

    /**
     * The same steps as undo, in the other direction.
     */
    public final void redo() {
        if (history.redo(this)) {
            if (callback != null) {
                callback.onChanged();
            }
            clearHighlights();
        }
    }

    /**
     * Opens or closes every descendant of the item, grandchildren included, by giving each the
     * opposite of the first child's flag. Example: an item with open children 1 and 2 hides both.
     */
    public final void toggleItem(int index) {
        int childCount = getChildCount(index);
        if (childCount == 0) {
            return;
        }
        boolean expanded = levels.isEnabled(index + 1);
        for (int offset = 1; offset <= childCount; offset++) {
            levels.setEnabled(offset + index, !expanded);
        }
        // The item itself is in the refreshed range, so its bullet picks up the new
        // collapsed-children flag.
        removeWatcher();
        refreshRange(index, childCount + index, true);
        addWatcher();
    }

    /**
     * The current-item box is painted before the text, so the text is drawn over it.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawRect(getItemRect(getSelectionStart()), highlightPaint);
        }
        super.onDraw(canvas);
    }

    /**
     * Listener for cursor moves and for changes in undo or redo state.
     */
    public interface Callback {
        /**
         * Called with the new cursor offset on selection changes and before each layout pass.
         */
        void onCursorMoved(int position);

        /**
         * Called when a push, undo or redo returns true from the history.
         */
        void onChanged();
    }
}
