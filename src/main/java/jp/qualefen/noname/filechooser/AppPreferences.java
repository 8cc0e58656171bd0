/*
 * Reads and writes the app's settings in the default SharedPreferences of the given context, with
 * one getter and one setter per setting. Each key is looked up from string resources on every
 * call, so the key names live in resources, not in this class. Getters supply a fallback when a
 * key is absent, either a literal or another string resource. Setters commit through apply(),
 * which updates the in-memory values at once and writes to disk in the background.
 */
package jp.qualefen.noname.filechooser;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppPreferences {

    /**
     * Both fields are taken once in the constructor; the context itself is not kept.
     */
    private final SharedPreferences prefs;
    private final Resources res;

    /**
     * @param context context
     */
    public AppPreferences(@NotNull Context context) {
        // getInt, getString and getBoolean throw ClassCastException if a key holds a value of
        // another type, so each key must always be written with the matching put method.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        res = context.getResources();
    }

    /**
     * @return ブックマーク
     */
    @NotNull
    public final String getBookmark() {
        // A missing bookmark is read as null and turned into an empty string, so callers never see
        // null; getHistory and getShortcuts follow the same pattern.
        String bookmark = prefs.getString(res.getString(R.string.pref_key_bookmark), null);
        return (bookmark == null) ? "" : bookmark;
    }

    /**
     * @return キーボードがあるときのマージンの大きさ
     */
    public final int getImeMarginSize() {
        // Falls back to 100 when nothing was saved; setImeMarginSize writes to the same
        // pref_key_imemargin_size_2 key.
        return prefs.getInt(res.getString(R.string.pref_key_imemargin_size_2), 100);
    }

    /**
     * @return キーボード下マージンを表示するか否か
     */
    public final boolean getImeMargin() {
        return prefs.getBoolean(res.getString(R.string.pref_key_imemargin), false);
    }

    /**
     * @param imeMarginSize キーボードがあるときのマージンの大きさ
     */
    public final void setImeMarginSize(int imeMarginSize) {
        // apply() returns before the disk write finishes; a getter called right after still sees
        // the new value from memory.
        prefs.edit().putInt(res.getString(R.string.pref_key_imemargin_size_2), imeMarginSize)
                .apply();
    }

    /**
     * @param value ブックマーク
     */
    public final void setBookmark(@NotNull String value) {
        prefs.edit().putString(res.getString(R.string.pref_key_bookmark), value).apply();
    }

    /**
     * @param showNotes 脚注欄を表示するか否か
     */
    public final void setShowNotes(boolean showNotes) {
        prefs.edit().putBoolean(res.getString(R.string.pref_key_shownotes), showNotes).apply();
    }

    /**
     * @return 脚注欄を表示するか否か
     */
    public final boolean getShowNotes() {
        return prefs.getBoolean(res.getString(R.string.pref_key_shownotes), false);
    }

    /**
     * @return 文字セット
     */
    @NotNull
    public final String getEncoding() {
        // When no encoding was saved, the default comes from pref_value_encoding_default, so the
        // fallback lives in resources, not in code.
        String encoding = prefs.getString(res.getString(R.string.pref_key_encoding), null);
        return (encoding == null)
                ? res.getString(R.string.pref_value_encoding_default)
                : encoding;
    }

    /**
     * @param dividerPos 二つの表示領域の区切り位置
     */
    public final void setDividerPos(int dividerPos) {
        prefs.edit().putInt(res.getString(R.string.pref_key_dividerpos), dividerPos).apply();
    }

    /**
     * @param value 履歴
     */
    public final void setHistory(@NotNull String value) {
        prefs.edit().putString(res.getString(R.string.pref_key_history), value).apply();
    }

    /**
     * @return 履歴
     */
    @NotNull
    public final String getHistory() {
        String history = prefs.getString(res.getString(R.string.pref_key_history), null);
        return (history == null) ? "" : history;
    }

    /**
     * @param offset 最後に使われたカーソル位置
     */
    public final void setLastOffset(int offset) {
        prefs.edit().putInt(res.getString(R.string.pref_key_lastoffset), offset).apply();
    }

    /**
     * @param dir 最後に使われたフォルダ
     */
    public final void setLastDir(@Nullable String dir) {
        // A null dir is allowed; passing null to putString removes the key, so getLastDir then
        // returns null again.
        prefs.edit().putString(res.getString(R.string.pref_key_lastdir), dir).apply();
    }

    /**
     * @return 最後に使われたフォルダ
     */
    @Nullable
    public final String getLastDir() {
        return prefs.getString(res.getString(R.string.pref_key_lastdir), null);
    }

    /**
     * @param prefVersion プレファレンスのバージョン
     */
    public final void setPrefVersion(int prefVersion) {
        prefs.edit().putInt(res.getString(R.string.pref_key_prefversion), prefVersion).apply();
    }

    /**
     * @param lastFile 最後に開いていたファイル
     */
    public final void setLastFile(@Nullable String lastFile) {
        prefs.edit().putString(res.getString(R.string.pref_key_lastfile), lastFile).apply();
    }

    /**
     * @return インデントに使われる文字列
     */
    @NotNull
    public final String getIndentStr() {
        String indentStr = prefs.getString(res.getString(R.string.pref_key_indentstr), null);
        return (indentStr == null)
                ? res.getString(R.string.pref_value_indentstr_default)
                : indentStr;
    }

    /**
     * @param textSize 文字の大きさ
     */
    public final void setTextSize(int textSize) {
        prefs.edit().putInt(res.getString(R.string.pref_key_textsize), textSize).apply();
    }

    /**
     * @param lastOpenStatus 最後に開いたファイルのステータス
     */
    public final void setLastOpenStatus(@Nullable String lastOpenStatus) {
        prefs.edit().putString(res.getString(R.string.pref_key_lastopenstatus), lastOpenStatus)
                .apply();
    }

    /**
     * @param value 改行コード
     */
    public final void setNewline(@NotNull String value) {
        prefs.edit().putString(res.getString(R.string.pref_key_newline), value).apply();
    }

    /**
     * @return 最後に開いたファイルのステータス
     */
    @Nullable
    public final String getLastOpenStatus() {
        return prefs.getString(res.getString(R.string.pref_key_lastopenstatus), null);
    }

    /**
     * @return 二つの表示領域の区切り位置
     */
    public final int getDividerPos() {
        // -1 is returned when no divider position has been stored.
        return prefs.getInt(res.getString(R.string.pref_key_dividerpos), -1);
    }

    /**
     * @return 最後に使われたカーソル位置
     */
    public final int getLastOffset() {
        // Defaults to 1, not 0, when no offset has been stored.
        return prefs.getInt(res.getString(R.string.pref_key_lastoffset), 1);
    }

    /**
     * @param value ショートカット
     */
    public final void setShortcuts(@NotNull String value) {
        prefs.edit().putString(res.getString(R.string.pref_key_shortcuts), value).apply();
    }

    /**
     * @return 最後に開いていたファイル
     */
    @Nullable
    public final String getLastFile() {
        return prefs.getString(res.getString(R.string.pref_key_lastfile), null);
    }

    /**
     * @return ショートカット
     */
    @NotNull
    public final String getShortcuts() {
        String shortcuts = prefs.getString(res.getString(R.string.pref_key_shortcuts), null);
        return (shortcuts == null) ? "" : shortcuts;
    }


    /**
     * @return 文字の大きさ
     */
    public final int getTextSize() {
        // Defaults to 18 when no text size has been stored; setTextSize writes the same key.
        return prefs.getInt(res.getString(R.string.pref_key_textsize), 18);
    }

    /**
     * @return プレファレンスのバージョン
     */
    public final int getPrefVersion() {
        // -1 when the key is absent; a stored -1 reads the same, so the two cases cannot be told
        // apart.
        return prefs.getInt(res.getString(R.string.pref_key_prefversion), -1);
    }

    /**
     * @return 改行コード
     */
    @NotNull
    public final String getNewline() {
        // Like getEncoding and getIndentStr, a missing value falls back to a string resource
        // rather than an empty string.
        String newline = prefs.getString(res.getString(R.string.pref_key_newline), null);
        return (newline == null)
                ? res.getString(R.string.pref_value_newline_default)
                : newline;
    }
}
