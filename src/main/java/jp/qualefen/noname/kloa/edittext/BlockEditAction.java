package jp.qualefen.noname.kloa.edittext;

import org.jetbrains.annotations.NotNull;

import jp.qualefen.noname.filechooser.UndoHistory.UndoableAction;

/**
 * The forward flag decides which direction inserts. removeItem takes no length, so length is used
 * only when a block is inserted again.
 */
public final class BlockEditAction implements UndoableAction<KLOAEditText> {

    private final int line;
    private final int column;
    private final boolean forward;
    private final int length;

    /**
     * @param line 行番号
     * @param forward trueならredoで挿入、falseならredoで削除
     * @param column 列番号
     * @param length 長さ
     */
    public BlockEditAction(int line, boolean forward, int column, int length) {

        this.line = line;
        this.forward = forward;
        this.column = column;
        this.length = length;
    }

    /**
     * With forward true, redo inserts and undo removes. With forward false, the roles swap.
     */
    @Override
    public void redo(@NotNull KLOAEditText obj) {
        if (forward) {
            obj.insertNewItem(line, column, length);
        } else {
            obj.removeItem(line, column);
        }
    }

    @Override
    public void undo(@NotNull KLOAEditText obj) {
        if (forward) {
            obj.removeItem(line, column);
        } else {
            obj.insertNewItem(line, column, length);
        }
    }

    @NotNull
    @Override
    public BlockEditAction copy() {
        return new BlockEditAction(line, forward, column, length);
    }
}
