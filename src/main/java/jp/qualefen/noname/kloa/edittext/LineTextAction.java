package jp.qualefen.noname.kloa.edittext;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

import jp.qualefen.noname.filechooser.UndoHistory.UndoableAction;

/**
 * Undo replays moveItems with the insert and delete positions, the two cursor positions and the
 * two texts swapped.
 */
public final class LineTextAction implements UndoableAction<KLOAEditText> {

    private final int insertAt;
    private final int length;
    private final int deleteAt;
    private final int cursorAfter;
    private final int cursorBefore;
    private final String insertText;
    private final String removeText;

    /**
     * @param insertAt 入力位置.
     * @param length 対象の行数.
     * @param deleteAt 削除位置.
     * @param cursorAfter 入力後のカーソル位置.
     * @param cursorBefore 入力前のカーソル位置.
     * @param insText 挿入される文字列.
     * @param rmText 削除される文字列.
     */
    public LineTextAction(int insertAt, int length, int deleteAt, int cursorAfter, int cursorBefore,
                          @NotNull String insText, @NotNull String rmText) {
        // Stores every value as given. copy() uses this constructor, so the adjustment in the
        // other constructor is never applied twice.
        this.insertAt = insertAt;
        this.length = length;
        this.deleteAt = deleteAt;
        this.cursorAfter = cursorAfter;
        this.cursorBefore = cursorBefore;
        this.insertText = insText;
        this.removeText = rmText;
    }

    /**
     * 末尾の改行の有無を揃えて挿入/削除する文字列を決める.
     *
     * @param insertAt 入力位置.
     * @param length 対象の行数.
     * @param deleteAt 削除位置.
     * @param itemText 入力/削除された文字列.
     * @param cursorAfter 入力後のカーソル位置.
     * @param cursorBefore 入力前のカーソル位置.
     * @param lineCount 全体の行数
     */
    public LineTextAction(int insertAt, int length, int deleteAt, @NotNull String itemText,
                          int cursorAfter, int cursorBefore, int lineCount) {
        this.insertAt = insertAt;
        this.length = length;
        this.deleteAt  = deleteAt;
        this.cursorBefore = cursorBefore ;

        // Example of the first branch: with insertAt 3, length 2 and lineCount 5, 3+2-1 equals 4,
        // the last line. insertText then gets a trailing "\n", removeText gets a leading one, and
        // cursorAfter is reduced by one.
        if (!StringsKt.endsWith(itemText, "\n", false) &&
                (this.insertAt + this.length - 1) == (lineCount - 1)) {
            this.insertText  = itemText  + "\n";
            this.removeText  = "\n" + itemText ;
            this.cursorAfter = cursorAfter  - 1;
        } else if (StringsKt.endsWith(itemText, "\n", false) &&
                (this.deleteAt + this.length) >= lineCount) {
            String s = itemText.substring(0, itemText.length() - 1);
            this.insertText  = "\n" + s;
            this.removeText = itemText ;
            this.cursorAfter = cursorAfter ;
        } else {
            this.insertText  = itemText ;
            this.removeText = itemText ;
            this.cursorAfter = cursorAfter ;
        }
    }

    @Override
    public void redo(@NotNull KLOAEditText obj) {
        obj.moveItems(insertAt, length, deleteAt, cursorAfter, removeText, cursorBefore, insertText);
    }

    @Override
    public void undo(@NotNull KLOAEditText obj) {
        obj.moveItems(deleteAt, length, insertAt, cursorBefore, insertText, cursorAfter, removeText);
    }

    @NotNull
    @Override
    public LineTextAction copy() {
        return new LineTextAction(insertAt, length, deleteAt, cursorAfter, cursorBefore,
                insertText, removeText);
    }
}
