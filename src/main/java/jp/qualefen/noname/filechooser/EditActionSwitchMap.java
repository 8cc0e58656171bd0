/*
 * Maps each Command ordinal to case numbers 1 to 5 for undo, redo, cut, copy and paste; any other
 * Command reads 0.
 */
package jp.qualefen.noname.filechooser;

/**
 * enumの値からswitch文の分岐番号への対応表
 */
public final class EditActionSwitchMap {
    public static final int[] $SwitchMap$jp$deadend$noname$kloa$Command = new int[Command.values().length];

    static {
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.UNDO.ordinal()] = 1;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.REDO.ordinal()] = 2;
        // CUT_ITEM is 3 here but 7 in ActionSwitchMaps, so the two tables are not interchangeable.
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.CUT_ITEM.ordinal()] = 3;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.COPY_ITEM.ordinal()] = 4;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.PASTE_ITEM.ordinal()] = 5;
    }
}
