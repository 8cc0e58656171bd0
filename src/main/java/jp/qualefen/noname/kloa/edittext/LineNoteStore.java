package jp.qualefen.noname.kloa.edittext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * levels, notes and enabledFlags are parallel lists and must keep the same length. Only
 * insertLine, removeLine and clear change their sizes, and each touches all three.
 */
public final class LineNoteStore {

    @NotNull
    private final List<Integer> levels = new ArrayList<>();
    @NotNull
    private final List<String> notes = new ArrayList<>();
    @NotNull
    private final List<Boolean> enabledFlags = new ArrayList<>();

    /**
     * @param index 位置
     * @return 指定した位置のレベル。なければ-1
     */
    public final int getLevel(int index) {
        int size = levels.size();
        // Out-of-range indexes give -1 instead of throwing.
        return (index < 0 || size <= index) ? -1 : levels.get(index);
    }

    /**
     * すべてのデータを削除する
     */
    public final void clear() {
        levels.clear();
        notes.clear();
        enabledFlags.clear();
    }

    /**
     * データを挿入する
     * @param index 挿入位置
     * @param level レベル
     */
    public final void insertLine(int index, int level) {
        // New entries start with an empty note and enabled set to true. The index is not checked,
        // so one outside 0..size() throws IndexOutOfBoundsException.
        levels.add(index, level);
        notes.add(index, "");
        enabledFlags.add(index, true);
    }

    /**
     * 該当する行の脚注を変更する
     * @param index 位置
     * @param note 入れ替える脚注文
     */
    public final void setNote(int index, @NotNull String note) {
        int size = levels.size();
        // Out-of-range indexes are ignored silently.
        if (index >= 0 && size > index) {
            notes.set(index, note);
        }
    }

    /**
     * 有効か否かを入れ替える
     * @param index 位置
     * @param flag 入れ替える真偽値
     */
    public final void setEnabled(int index, boolean flag) {
        int size = levels.size();
        if (index >= 0 && size > index) {
            enabledFlags.set(index, flag);
        }
    }

    /**
     * @return enabledFlagsを"T"/"F"の並びの文字列にする
     */
    @NotNull
    public final String toFlagString() {
        // Each flag is rendered through FlagToMark.INSTANCE.
        return kotlin.collections.CollectionsKt.joinToString(enabledFlags, "", "", "", -1,
                "...", FlagToMark.INSTANCE);
    }

    /**
     * 該当する行の脚注を取り出す
     * @param index 位置
     * @return 脚注文
     */
    @Nullable
    public final String getNote(int index) {
        int size = levels.size();
        // Out-of-range indexes give null, which callers must handle.
        return (index < 0 || size <= index) ? null : notes.get(index);
    }

    /**
     * levelを編集する
     * @param index 位置
     * @param level 入れ替えるレベル
     */
    public final void setLevel(int index, int level) {
        int size = levels.size();
        if (index >= 0 && size > index) {
            levels.set(index, level);
        }
    }

    public final int size() {
        return levels.size();
    }

    /**
     * 有効か否かを取り出す
     * @param index 位置
     * @return true: 有効(範囲外でもtrue)
     */
    public final boolean isEnabled(int index) {
        int size = levels.size();
        // Out-of-range indexes count as enabled. Only an existing entry stored as false gives
        // false.
        return (index < 0 || size <= index) || enabledFlags.get(index);
    }

    /**
     * 指定したデータを削除する.
     * @param index 要素位置
     */
    public final void removeLine(int index) {
        // The int argument selects List.remove(int index), so this removes by position, not by the
        // Integer value. The index is not range-checked.
        levels.remove(index);
        notes.remove(index);
        enabledFlags.remove(index);
    }
}
