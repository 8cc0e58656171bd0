/*
 * Keeps the outline items, a saved undo history and a status string in an androidx ViewModel, so
 * they survive configuration changes such as rotation. The history is kept as the pair that
 * UndoHistory.snapshot returns and restore accepts: the action list and the cursor.
 */
package jp.qualefen.noname.filechooser;

import androidx.lifecycle.ViewModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import jp.qualefen.noname.kloa.edittext.KLOAEditText;

public final class EditorViewModel extends ViewModel {

    @NotNull
    private List<OutlineItem> items;
    @NotNull
    private kotlin.Pair<? extends List<? extends UndoHistory.UndoableAction<KLOAEditText>>,
            Integer> historyState;

    @NotNull
    private String status;

    public EditorViewModel() {
        items = kotlin.collections.CollectionsKt.emptyList();
        status = "";
        // Starts as an empty list with cursor 0, which restore turns into an empty history.
        historyState = new kotlin.Pair<>(kotlin.collections.CollectionsKt.emptyList(), 0);
    }

    /**
     * @return アウトラインのアイテム
     */
    @NotNull
    public final List<OutlineItem> getItems() {
        return items;
    }

    /**
     * @param items アウトラインのアイテム
     */
    public final void setItems(@NotNull List<OutlineItem> items) {
        this.items = items;
    }

    /**
     * @return UndoHistoryの状態
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public final kotlin.Pair<List<UndoHistory.UndoableAction<KLOAEditText>>, Integer> getHistoryState() {
        // The cast through raw Pair only changes the static type; the same stored pair and list
        // are returned, not copies.
        return (kotlin.Pair<List<UndoHistory.UndoableAction<KLOAEditText>>, Integer>) (kotlin.Pair) historyState;
    }

    /**
     * @param historyState UndoHistoryの状態
     */
    public final void setHistoryState(@NotNull kotlin.Pair<? extends List<
            ? extends UndoHistory.UndoableAction<KLOAEditText>>, Integer> historyState) {
        this.historyState = historyState;
    }

    @NotNull
    public final String getStatus() {
        return status;
    }

    public final void setStatus(@NotNull String status) {
        this.status = status;
    }
}
