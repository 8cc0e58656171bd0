/*
 * A single shared Function1 that maps true to "T" and false to "F", used through INSTANCE.
 */
package jp.qualefen.noname.kloa.edittext;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * 真偽値を"T"/"F"に変換する
 */
final class FlagToMark extends Lambda<CharSequence> implements Function1<Boolean, CharSequence> {
    public static final FlagToMark INSTANCE = new FlagToMark();

    FlagToMark() {
        // Passes arity 1 to Lambda, matching the one argument of Function1.
        super(1);
    }

    @NotNull
    public final CharSequence invoke(boolean flag) {
        return flag ? "T" : "F";
    }

    @Override
    public CharSequence invoke(Boolean o) {
        // Unboxes, so a null argument throws.
        return invoke(o.booleanValue());
    }
}
