/*
 * Records one character edit at index as an undoable action; insert decides the direction, so redo
 * inserts c and undo deletes it, or the reverse for a deletion.
 */
package jp.qualefen.noname.kloa.edittext;

import org.jetbrains.annotations.NotNull;

import jp.qualefen.noname.filechooser.UndoHistory.UndoableAction;

public final class CharInsertAction implements UndoableAction<KLOAEditText> {

    private final int index;
    /**
     * c is kept even for a deletion so that undo can put the same character back at index.
     */
    private final char c;
    private final boolean insert;

    /**
     * @param index 位置
     * @param c 入力される/削除される文字
     * @param insert 入力か削除か
     */
    public CharInsertAction(int index, char c, boolean insert) {

        this.index = index;
        this.c = c;
        this.insert = insert;
    }

    @Override
    public void redo(@NotNull KLOAEditText obj) {
        if (insert) {
            obj.insertChar(index, c);
        } else {
            obj.deleteChar(index);
        }
    }

    @Override
    public void undo(@NotNull KLOAEditText obj) {
        if (insert) {
            obj.deleteChar(index);
        } else {
            obj.insertChar(index, c);
        }
    }

    @NotNull
    @Override
    public CharInsertAction copy() {
        return new CharInsertAction(index, c, insert);
    }
}
