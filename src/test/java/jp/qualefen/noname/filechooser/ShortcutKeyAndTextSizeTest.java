/*
 * Drives the shortcut key settings screen and the main activity under Robolectric to check that
 * key bindings and the chosen text size take effect and persist. Each test starts from emptied
 * preferences. bind taps a command's row, whose list position equals the command's ordinal, and
 * sends a key to the dialog that opens, while keyShown reads the key name that the row shows.
 * Stored bindings are read only after pausing the controller. The last two tests build
 * KLOAMainActivity to see the editor use the bindings and the text size.
 */
package jp.qualefen.noname.filechooser;

import static jp.qualefen.noname.filechooser.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.qualefen.noname.kloa.dialog.MessageDialogFragment;
import jp.qualefen.noname.kloa.edittext.KLOAEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShortcutKeyAndTextSizeTest {
    private ActivityController<SetKeyActivity> controller;
    private SetKeyActivity activity;
    private ListView list;

    @Before
    public void start() throws Exception {
        // Must run before the activity is built, since the preferences object lives for the whole
        // run and would otherwise carry bindings from an earlier test.
        clearPrefs();
        controller = Robolectric.buildActivity(SetKeyActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.listView);
    }

    private Fragment dialog() {
        // Idling lets pending fragment transactions commit; the result is null if no fragment with
        // this tag is showing.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private String keyShown(Command command) {
        // A new row view is built straight from the adapter for the command's position, so no
        // layout pass or scrolling of the list is needed.
        TextView row = list.getAdapter().getView(command.ordinal(), null, list).findViewById(R.id.textViewSub);
        return row.getText().toString();
    }

    /** Taps the command's row and presses the key in the dialog that opens. */
    private void bind(Command command, int keyCode) {
        list.performItemClick(null, command.ordinal(), 0);
        DialogFragment dialog = (DialogFragment) dialog();
        assertTrue(dialog instanceof ShortcutKeyDialogFragment);
        // The key goes straight to the dialog's window, as a press would; idling then lets the
        // dialog apply or refuse it.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keyBoundThroughTheDialogShowsInTheListAndInPrefs() {
        bind(Command.FIND_PREV, KeyEvent.KEYCODE_P);
        assertEquals(ShortcutKeyDialogFragment.Companion.keyName(KeyEvent.KEYCODE_P), keyShown(Command.FIND_PREV));
        controller.pause();
        // The stored form is the command name, a comma, the bound key's code and a colon for each
        // entry; it is written by the pause.
        assertEquals("FIND_PREV,44:", PrefsHolder.getPrefs().getShortcuts());

        controller.resume();
        list.performItemClick(null, Command.FIND_PREV.ordinal(), 0);
        // Confirming the dialog without pressing a key clears the binding, so the row shows
        // nothing.
        press(((DialogFragment) dialog()).getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", keyShown(Command.FIND_PREV));
    }

    @Test
    public void keyBoundToAnotherCommandIsRefused() {
        bind(Command.UNDO, KeyEvent.KEYCODE_Q);
        bind(Command.REDO, KeyEvent.KEYCODE_Q);
        // Q is already bound to UNDO, so a message dialog takes the key dialog's place and neither
        // binding changes.
        assertTrue(dialog() instanceof MessageDialogFragment);
        assertEquals("", keyShown(Command.REDO));
        assertEquals(ShortcutKeyDialogFragment.Companion.keyName(KeyEvent.KEYCODE_Q), keyShown(Command.UNDO));
    }

    @Test
    public void resetRestoresTheDefaults() {
        bind(Command.UNDO, KeyEvent.KEYCODE_Q);
        activity.findViewById(R.id.buttonReset).performClick();
        press(((DialogFragment) dialog()).getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ShortcutKeyDialogFragment.Companion.keyName(KeyEvent.KEYCODE_Z), keyShown(Command.UNDO));
        // PROMOTE has no default key, so the reset leaves it empty while UNDO gets Z back.
        assertEquals("", keyShown(Command.PROMOTE));
        controller.pause();
        assertTrue(PrefsHolder.getPrefs().getShortcuts().contains("UNDO,54:"));
    }

    private static KeyEvent ctrl(int keyCode) {
        // Down and event times of 0 and no repeat; only the Ctrl meta state matters here.
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON);
    }

    @Test
    public void ctrlWithABoundKeyRunsItsCommand() {
        KLOAMainActivity main = Robolectric.buildActivity(KLOAMainActivity.class).setup().get();
        KLOAEditText editText = main.findViewById(R.id.editText);
        type(editText, "a");
        // no stored bindings: the defaults, which the Shortcut keys screen lists too
        shadowOf(main).clickMenuItem(100);
        list = Robolectric.buildActivity(SetKeyActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().findViewById(R.id.listView);
        assertEquals(ShortcutKeyDialogFragment.Companion.keyName(KeyEvent.KEYCODE_Z), keyShown(Command.UNDO));
        // Ctrl+Z runs UNDO through its default binding and removes the typed a, leaving one empty
        // level-1 item.
        main.dispatchKeyEvent(ctrl(KeyEvent.KEYCODE_Z));
        assertEquals("1", outline(editText));

        // Bindings are read when the main activity is created, so the stored string must be set
        // before the new activity is built.
        PrefsHolder.getPrefs().setShortcuts("DEMOTE,44:");
        main = Robolectric.buildActivity(KLOAMainActivity.class).setup().get();
        editText = main.findViewById(R.id.editText);
        type(editText, "a\nb");
        // Ctrl+P demotes the second item, b, from level 1 to level 2.
        main.dispatchKeyEvent(ctrl(KeyEvent.KEYCODE_P));
        assertEquals("1a|2b", outline(editText));
        // without Ctrl the key is typed, at the caret that the demote left at the item's start
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P));
        assertEquals("1a|2pb", outline(editText));
    }

    @Test
    public void textSizeChosenIsAppliedAndKeptForTheNextStart() {
        ActivityController<KLOAMainActivity> main = Robolectric.buildActivity(KLOAMainActivity.class).setup();
        KLOAEditText editText = main.get().findViewById(R.id.editText);
        assertEquals(18f, editText.getTextSize(), 0.01f);
        shadowOf(main.get()).clickMenuItem(101);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("dialog");
        SeekBar seekBar = find(dialog.getDialog().getWindow().getDecorView(), SeekBar.class);
        // The seek bar counts from 8, so size 18 shows as progress 10 and size 24 is set as
        // progress 16.
        assertEquals(18 - 8, seekBar.getProgress());
        // The second child beside the seek bar shows the size as a number.
        TextView shown = (TextView) ((ViewGroup) seekBar.getParent()).getChildAt(1);
        assertEquals("18", shown.getText().toString());
        seekBar.setProgress(24 - 8);
        press(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
        // Pressing OK applies the size to the open editor and stores it at once, with no pause
        // needed.
        assertEquals(24f, editText.getTextSize(), 0.01f);
        assertEquals(24, PrefsHolder.getPrefs().getTextSize());

        // Destroying the first activity and building a new one shows that the stored size is read
        // back at start.
        main.pause().stop().destroy();
        KLOAEditText restarted = Robolectric.buildActivity(KLOAMainActivity.class).setup().get()
                .findViewById(R.id.editText);
        assertEquals(24f, restarted.getTextSize(), 0.01f);
    }
}
