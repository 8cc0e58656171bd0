/*
 * Records a text replacement at position as an undoable action, with the removed and inserted text
 * and the offset and style maps that go with them. redo hands the inserted styles to
 * replaceWithLevels, and undo hands the removed styles to undoReplace; both get the same position,
 * both texts and both offset maps.
 */
package jp.qualefen.noname.kloa.edittext;

import android.util.SparseArray;
import android.util.SparseIntArray;

import org.jetbrains.annotations.NotNull;

import jp.qualefen.noname.filechooser.UndoHistory.UndoableAction;

public final class TextChangeAction implements UndoableAction<KLOAEditText> {

    private final int position;
    private final CharSequence removedText;
    private final CharSequence insertedText;
    /**
     * The constructor stores these arrays and the texts by reference, so any later change to them
     * shows in redo and undo.
     */
    private final SparseIntArray startOffsets;
    private final SparseIntArray endOffsets;
    private final SparseArray<String> removedStyles;
    private final SparseArray<String> insertedStyles;

    /**
     * @param position 変更の位置
     * @param removedText 削除された文章
     * @param insertedText 入力された文章
     */
    public TextChangeAction(int position, @NotNull CharSequence removedText,
                            @NotNull CharSequence insertedText,
                            SparseIntArray startOffsets, SparseIntArray endOffsets,
                            SparseArray<String> removedStyles, SparseArray<String> insertedStyles) {
        this.position = position;
        this.removedText = removedText;
        this.insertedText = insertedText;
        this.startOffsets = startOffsets;
        this.endOffsets = endOffsets;
        this.removedStyles = removedStyles;
        this.insertedStyles = insertedStyles;

    }

    @Override
    public void redo(@NotNull KLOAEditText obj) {
        obj.replaceWithLevels(position, removedText, insertedText, startOffsets, endOffsets, insertedStyles);
    }

    @Override
    public void undo(@NotNull KLOAEditText obj) {
        obj.undoReplace(position, removedText, insertedText, startOffsets, endOffsets, removedStyles);
    }

    @NotNull
    @Override
    public TextChangeAction copy() {
        // copy passes the same text and array objects, so the copy and the original share them.
        return new TextChangeAction(position, removedText, insertedText, startOffsets, endOffsets,
                removedStyles, insertedStyles);
    }
}
