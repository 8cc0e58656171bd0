/*
 * Two lookup tables turn an enum constant into a small case number. Each array is indexed by a
 * constant's ordinal() and holds 1, 2, 3 and so on for the constants listed in the static block.
 * Both arrays are public final, are filled once when the class initializes, and are not written
 * afterwards.
 */
package jp.qualefen.noname.filechooser;

/**
 * enumの値からswitch文の分岐番号への対応表
 */
public final class ActionSwitchMaps {
    /**
     * Sized from values().length, so every Direction ordinal is a valid index; only DOWN and UP
     * get numbers, and a constant not listed reads as 0.
     */
    public static final int[] $SwitchMap$jp$deadend$noname$kloa$KLOAMainActivity$Direction =
            new int[KLOAMainActivity.Direction.values().length];
    public static final int[] $SwitchMap$jp$deadend$noname$kloa$Command;

    static {
        $SwitchMap$jp$deadend$noname$kloa$KLOAMainActivity$Direction[KLOAMainActivity.Direction.DOWN.ordinal()] = 1;
        $SwitchMap$jp$deadend$noname$kloa$KLOAMainActivity$Direction[KLOAMainActivity.Direction.UP.ordinal()] = 2;
        // Assigned here rather than at its declaration, since a blank final static must be set
        // exactly once in the static initializer; FIND_PREV gets 17, the highest number.
        $SwitchMap$jp$deadend$noname$kloa$Command = new int[Command.values().length];
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.UNDO.ordinal()] = 1;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.REDO.ordinal()] = 2;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.PROMOTE.ordinal()] = 3;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.DEMOTE.ordinal()] = 4;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.MOVE_TO_PREV.ordinal()] = 5;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.MOVE_TO_NEXT.ordinal()] = 6;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.CUT_ITEM.ordinal()] = 7;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.COPY_ITEM.ordinal()] = 8;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.PASTE_ITEM.ordinal()] = 9;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.EDIT_NOTE.ordinal()] = 10;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.EXPAND_COLLAPSE.ordinal()] = 11;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.SAVE.ordinal()] = 12;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.OPEN_FILE.ordinal()] = 13;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.CREATE_NEW.ordinal()] = 14;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.FIND.ordinal()] = 15;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.FIND_NEXT.ordinal()] = 16;
        $SwitchMap$jp$deadend$noname$kloa$Command[Command.FIND_PREV.ordinal()] = 17;
    }
}
