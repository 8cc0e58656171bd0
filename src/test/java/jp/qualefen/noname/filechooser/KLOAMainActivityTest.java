package jp.qualefen.noname.filechooser;

import static jp.qualefen.noname.filechooser.TestSupport.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import jp.qualefen.noname.kloa.edittext.KLOAEditText;

import org.junit.Test;

public class KLOAMainActivityTest extends EditorTestBase {
    @Test
    public void typingMakesItemsAndUndoRemovesTheLast() {
        type(editText, "a\nb");
        assertEquals("1a|1b", outline(editText));
        editText.undo();
        assertEquals("1a|1", outline(editText));
        editText.undo();
        assertEquals("1a", outline(editText));
    }

    @Test
    public void typingAfterAnUndoDisablesRedoInTheShownMenu() {
        type(editText, "ab");
        choose(activity, Command.UNDO);
        Menu shown = find(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
        assertTrue(shown.findItem(Command.REDO.ordinal() + 1).isEnabled());
        type(editText, "x");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.findItem(Command.REDO.ordinal() + 1).isEnabled());
    }

    @Test
    public void backspaceAtAnItemsStartJoinsItToThePreviousOne() {
        editText.setItems(items(1, "a", 2, "b", 1, "c"));
        caretAt(editText, "b");
        int caret = editText.getSelectionStart();
        editText.getText().delete(caret - 1, caret);
        assertEquals("1ab|1c", outline(editText));
        assertEquals(1, editText.getItemLevel(1));
        editText.undo();
        assertEquals("1a|2b|1c", outline(editText));
        editText.redo();
        assertEquals("1ab|1c", outline(editText));
    }

    @Test
    public void typingOverASelectedLineBreakJoinsTheItemsAroundTheTypedText() {
        editText.setItems(items(1, "a", 2, "b"));
        int lineBreak = editText.getText().toString().indexOf('\n');
        editText.getText().replace(lineBreak, lineBreak + 1, "x");
        assertEquals("\u200baxb", editText.getText().toString());
        editText.undo();
        assertEquals("1a|2b", outline(editText));
    }

    @Test
    public void undoAndRedoThroughTheMenuFollowTheirEnabledState() {
        assertFalse(enabled(activity, Command.UNDO));
        type(editText, "a");
        assertTrue(enabled(activity, Command.UNDO));
        assertFalse(enabled(activity, Command.REDO));
        choose(activity, Command.UNDO);
        assertEquals("1", outline(editText));
        assertTrue(enabled(activity, Command.REDO));
        choose(activity, Command.REDO);
        assertEquals("1a", outline(editText));
    }

    @Test
    public void promoteAndDemoteShiftTheItemWithItsChildren() {
        editText.setItems(items(1, "a", 2, "b", 3, "c", 2, "d"));
        caretAt(editText, "b");
        choose(activity, Command.DEMOTE);
        assertEquals("1a|3b|4c|2d", outline(editText));
        choose(activity, Command.PROMOTE);
        choose(activity, Command.PROMOTE);
        assertEquals("1a|1b|2c|2d", outline(editText));
        // at level 1 a promote changes nothing and records nothing
        choose(activity, Command.PROMOTE);
        assertEquals("1a|1b|2c|2d", outline(editText));
        editText.undo();
        editText.undo();
        assertEquals("1a|3b|4c|2d", outline(editText));
    }

    @Test
    public void moveToNextAndPrevMoveTheItemPastItsSibling() {
        editText.setItems(items(1, "a", 2, "a1", 1, "b", 2, "b1"));
        caretAt(editText, "a");
        choose(activity, Command.MOVE_TO_NEXT);
        assertEquals("1b|2b1|1a|2a1", outline(editText));
        assertEquals(2, currentItem(editText));
        // no next sibling: nothing changes
        choose(activity, Command.MOVE_TO_NEXT);
        assertEquals("1b|2b1|1a|2a1", outline(editText));
        choose(activity, Command.MOVE_TO_PREV);
        assertEquals("1a|2a1|1b|2b1", outline(editText));
        // a child with no sibling above it stays
        caretAt(editText, "b1");
        choose(activity, Command.MOVE_TO_PREV);
        assertEquals("1a|2a1|1b|2b1", outline(editText));
        editText.undo();
        assertEquals("1b|2b1|1a|2a1", outline(editText));
    }

    @Test
    public void cutCopyAndPasteUseTheItemClipboard() {
        editText.setItems(items(1, "a", 2, "a1", 1, "b"));
        assertFalse(enabled(activity, Command.PASTE_ITEM));
        caretAt(editText, "a");
        choose(activity, Command.CUT_ITEM);
        assertEquals("1b", outline(editText));
        assertTrue(enabled(activity, Command.PASTE_ITEM));
        // the last item is not cut, and the clipboard keeps what it had
        choose(activity, Command.CUT_ITEM);
        assertEquals("1b", outline(editText));
        choose(activity, Command.PASTE_ITEM);
        assertEquals("1a|2a1|1b", outline(editText));
        caretAt(editText, "b");
        choose(activity, Command.COPY_ITEM);
        choose(activity, Command.PASTE_ITEM);
        assertEquals("1a|2a1|1b|1b", outline(editText));
        editText.undo();
        editText.undo();
        assertEquals("1b", outline(editText));
    }

    @Test
    public void editNoteChangesTheCurrentItemsNote() {
        editText.setItems(items(1, "a", 1, "b"));
        caretAt(editText, "b");
        choose(activity, Command.EDIT_NOTE);
        answer("line 1\nline 2");
        assertEquals("line 1\nline 2", editText.getItems().get(1).getNote());
        assertEquals("", editText.getItems().get(0).getNote());
    }

    @Test
    public void expandCollapseFoldsTheChildren() {
        editText.setItems(items(1, "a", 2, "a1", 3, "a2", 1, "b"));
        caretAt(editText, "a");
        choose(activity, Command.EXPAND_COLLAPSE);
        assertEquals("TFFT", editText.getIsOpenString());
        choose(activity, Command.EXPAND_COLLAPSE);
        assertEquals("TTTT", editText.getIsOpenString());
        // an item without children is left alone
        caretAt(editText, "b");
        choose(activity, Command.EXPAND_COLLAPSE);
        assertEquals("TTTT", editText.getIsOpenString());
    }

    @Test
    public void createNewStartsAnEmptyOutline() {
        editText.setItems(items(1, "a", 2, "b"));
        choose(activity, Command.CREATE_NEW);
        assertEquals("1", outline(editText));
        assertFalse(enabled(activity, Command.UNDO));
    }

    @Test
    public void findHighlightsAndFindNextAndPrevWrapAround() {
        editText.setItems(items(1, "x", 1, "ban", 1, "y", 1, "pan"));
        caretAt(editText, "x");
        choose(activity, Command.FIND);
        answer("an");
        assertTrue(editText.hasHighlights());
        assertEquals(1, currentItem(editText));
        choose(activity, Command.FIND_NEXT);
        assertEquals(3, currentItem(editText));
        choose(activity, Command.FIND_NEXT);
        assertEquals(1, currentItem(editText));
        choose(activity, Command.FIND_PREV);
        assertEquals(3, currentItem(editText));
    }

    @Test
    public void arrowKeysSkipCollapsedItems() {
        editText.setItems(items(1, "a", 2, "hidden", 1, "c"));
        caretAt(editText, "a");
        choose(activity, Command.EXPAND_COLLAPSE);
        editText.setSelection(2);
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(2, currentItem(editText));
        assertEquals(editText.getText().toString().indexOf("c"), editText.getSelectionStart());
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0, currentItem(editText));
    }

    @Test
    public void recreationKeepsItemsFoldStateAndHistory() {
        editText.setItems(items(1, "a", 2, "a1", 1, "b"));
        caretAt(editText, "b");
        choose(activity, Command.DEMOTE);
        caretAt(editText, "a");
        choose(activity, Command.EXPAND_COLLAPSE);
        controller.recreate();
        KLOAEditText recreated = controller.get().findViewById(R.id.editText);
        assertNotSame(editText, recreated);
        assertEquals("1a|2a1|2b", outline(recreated));
        assertEquals("TFF", recreated.getIsOpenString());
        recreated.undo();
        assertEquals("1a|2a1|1b", outline(recreated));
    }
}
