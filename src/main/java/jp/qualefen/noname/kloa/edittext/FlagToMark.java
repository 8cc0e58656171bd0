package jp.qualefen.noname.kloa.edittext;

import d.r.c.b_2;
import d.r.d.k;

import org.jetbrains.annotations.NotNull;

/**
 * 真偽値を"T"/"F"に変換する
 */
final class FlagToMark extends k implements b_2<Boolean, CharSequence> {
    public static final FlagToMark INSTANCE = new FlagToMark();

    FlagToMark() {
        super(1);
    }

    @NotNull
    public final CharSequence invoke(boolean flag) {
        return flag ? "T" : "F";
    }

    @Override
    public Object a(Object o) {
        // Casts to Boolean and unboxes, so a null or non-Boolean argument throws.
        return invoke(((Boolean) o).booleanValue());
    }
}
