package jp.qualefen.noname.kloa.edittext;

import org.jetbrains.annotations.NotNull;

import jp.qualefen.noname.filechooser.UndoHistory.UndoableAction;

/**
 * Undo calls shiftLevels with -delta. If delta is Integer.MIN_VALUE, the negation overflows back to
 * the same value.
 */
public final class ShiftLinesAction implements UndoableAction<KLOAEditText> {

    private final int count;
    private final int delta;
    private final int line;

    /**
     * @param line 行番号
     * @param delta 増減数
     * @param count 行数
     */
    public ShiftLinesAction(int line, int delta, int count) {

        this.line = line;
        this.delta = delta;
        this.count = count;
    }

    @Override
    public void redo(@NotNull KLOAEditText obj) {
        obj.shiftLevels(line, delta, count);
    }

    @Override
    public void undo(@NotNull KLOAEditText obj) {
        obj.shiftLevels(line, -delta, count);
    }

    @NotNull
    @Override
    public ShiftLinesAction copy() {
        return new ShiftLinesAction(line, delta, count);
    }
}
