/*
 * Keeps a linear undo list with a cursor: actions before the cursor have been applied, and those
 * from the cursor on can be redone. push, undo and redo move the cursor and return true when
 * canUndo or canRedo changes. snapshot and restore save and rebuild the state as a list and cursor
 * pair.
 */
package jp.qualefen.noname.filechooser;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class UndoHistory<T> {

    @NotNull
    private final List<UndoableAction<T>> actions = new ArrayList<>();
    private int cursor;

    /**
     * 履歴をクリアする
     */
    public final void clear() {
        actions.clear();
        cursor = 0;
    }

    /**
     * 変更をpushする.
     * @param action pushする変更
     * @return undo/redoの可否が変わったか.
     */
    public final boolean push(@NotNull UndoableAction<T> action) {
        int size = actions.size();
        // The flag is taken before the redo tail is dropped, so losing redo is reported too.
        boolean flag = !canUndo() || canRedo();
        // Removing at cursor size-cursor times drops the whole redo tail, since each removal
        // shifts the next entry into that slot.
        for (int i = cursor; i < size; i++) {
            actions.remove(cursor);
        }

        actions.add(action);
        cursor = actions.size();

        return flag;
    }

    /**
     * 直前の変更をundoする.
     * @param obj UndoableAction.undoの呼び出し対象
     * @return undo/redoの可否が変わったか.
     */
    public final boolean undo(T obj) {
        boolean flag = false;

        if (canUndo()) {
            // Redo becomes possible if it was not, and undo stops being possible at cursor 1; with
            // three actions and cursor 3 this returns true, then false at 2, then true at 1.
            if (!canRedo() || cursor == 1) flag = true;

            actions.get(cursor - 1).undo(obj);
            cursor--;
        }

        return flag;
    }

    /**
     * 取り消した変更をredoする.
     * @param obj UndoableAction.redoの呼び出し対象
     * @return undo/redoの可否が変わったか.
     */
    public final boolean redo(T obj) {
        boolean flag = false;

        if (canRedo()) {
            // Mirror of undo: true when undo was impossible at cursor 0, or when this redo uses
            // the last entry.
            if (!canUndo() || cursor == actions.size() - 1) flag = true;

            actions.get(cursor).redo(obj);
            cursor++;
        }

        return flag;
    }

    public final boolean canUndo() {
        return !actions.isEmpty() && cursor > 0;
    }

    public final boolean canRedo() {
        return cursor < actions.size();
    }

    public final void restore(@NotNull kotlin.Pair<? extends List<? extends UndoableAction<T>>, Integer> state) {
        actions.clear();
        for (UndoableAction<T> action : state.getFirst()) {
            actions.add(action.copy());
        }
        // The cursor is taken as given, so it is expected to lie between 0 and the list size, as
        // snapshot produces.
        cursor = state.getSecond();
    }

    @NotNull
    public final kotlin.Pair<List<UndoableAction<T>>, Integer> snapshot() {
        List<UndoableAction<T>> copies = new ArrayList<>(actions.size());
        for (UndoableAction<T> action : actions) {
            copies.add(action.copy());
        }
        return new kotlin.Pair<>(copies, cursor);
    }

    public interface UndoableAction<T> {

        void undo(T obj);

        void redo(T obj);

        @NotNull
        UndoableAction<T> copy();
    }
}
