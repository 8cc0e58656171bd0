package jp.qualefen.noname.filechooser;

import static jp.qualefen.noname.filechooser.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.qualefen.noname.kloa.dialog.ConfirmDialogFragment;
import jp.qualefen.noname.kloa.dialog.MessageDialogFragment;
import jp.qualefen.noname.kloa.edittext.KLOAEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

public class OutlineFileTest extends EditorTestBase {
    private static final String OUTLINE = ".a\nnote 1\nnote 2\n..b\n.c\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();


    private File outlineFile(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Answers the FileChooser that the command started with the given file. */
    private Intent chooseFile(Command command, File file) {
        choose(activity, command);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileChooser.class.getName(), started.getComponent().getClassName());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(FileChooser.ACTIVITY_RESULT_FILENAME, file.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void fileChosenToOpenIsShownAndSavedBackUnchanged() throws Exception {
        File file = outlineFile("outline.txt", OUTLINE);
        Intent started = chooseFile(Command.OPEN_FILE, file);
        assertEquals(FileChooser.MODE_OPEN, started.getStringExtra(FileChooser.ACTIVITY_RESULT_MODE));
        assertEquals("1a|2b|1c", outline(editText));
        assertEquals("note 1\nnote 2\n", editText.getItemNote(0));
        assertTrue(file.delete());
        choose(activity, Command.SAVE);
        assertEquals(OUTLINE, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void saveWithoutAFileAsksForANameFirst() throws Exception {
        type(editText, "x\ny");
        File file = new File(folder.getRoot(), "new.txt");
        Intent started = chooseFile(Command.SAVE, file);
        assertEquals(FileChooser.MODE_SAVE, started.getStringExtra(FileChooser.ACTIVITY_RESULT_MODE));
        assertEquals(".x\n.y\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unreadableFileIsReportedAndTheOutlineKept() throws Exception {
        type(editText, "kept");
        chooseFile(Command.OPEN_FILE, new File(folder.getRoot(), "missing.txt"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MessageDialogFragment);
        assertEquals("1kept", outline(editText));

        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        chooseFile(Command.OPEN_FILE, outlineFile("plain.txt", "no item line here\n"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MessageDialogFragment);
        assertEquals("1kept", outline(editText));
    }

    @Test
    public void newStartReopensTheLastFileWithItsFoldStateAndCaret() throws Exception {
        chooseFile(Command.OPEN_FILE, outlineFile("outline.txt", OUTLINE));
        caretAt(editText, "a");
        choose(activity, Command.EXPAND_COLLAPSE);
        caretAt(editText, "c");
        controller.pause().stop().destroy();

        KLOAEditText reopened = Robolectric.buildActivity(KLOAMainActivity.class).setup().get()
                .findViewById(R.id.editText);
        assertEquals("1a|2b|1c", outline(reopened));
        assertEquals("TFT", reopened.getIsOpenString());
        assertEquals(2, currentItem(reopened));
    }

    private FileChooser openChooser() {
        Intent intent = new Intent().putExtra(FileChooser.ACTIVITY_RESULT_MODE, FileChooser.MODE_OPEN)
                .putExtra("FileChooserDirName", folder.getRoot().getPath());
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chooser;
    }

    private String pickInBrowser(String name) {
        FileChooser chooser = openChooser();
        ((EditText) chooser.findViewById(R.id.editTextFileName)).setText(name);
        chooser.findViewById(R.id.buttonOK).performClick();
        assertTrue(chooser.isFinishing());
        return shadowOf(chooser).getResultIntent().getStringExtra(FileChooser.ACTIVITY_RESULT_FILENAME);
    }

    @Test
    public void browserListsDirectoriesFirstAndKeepsTheNewestChoiceOnTopOfTheHistory() throws Exception {
        outlineFile("b.txt", OUTLINE);
        outlineFile("a.txt", OUTLINE);
        assertTrue(new File(folder.getRoot(), "sub").mkdir());
        ListView list = openChooser().findViewById(R.id.listView);
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add(list.getAdapter().getItem(i));
        }
        assertEquals(List.of("../", "sub/", "a.txt", "b.txt"), entries);

        String a = pickInBrowser("a.txt");
        String b = pickInBrowser("b.txt");
        assertEquals(new File(folder.getRoot(), "a.txt").getPath(), a);
        assertEquals(b + "|" + a, PrefsHolder.getPrefs().getHistory());
        pickInBrowser("a.txt");
        assertEquals(a + "|" + b, PrefsHolder.getPrefs().getHistory());
    }

    @Test
    public void typedLettersSelectTheNextMatchWrappingToTheTop() throws Exception {
        outlineFile("apple.txt", OUTLINE);
        outlineFile("avocado.txt", OUTLINE);
        outlineFile("banana.txt", OUTLINE);
        ListView list = openChooser().findViewById(R.id.listView);
        list.setSelection(2);
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(2, list.getSelectedItemPosition());
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P));
        assertEquals(1, list.getSelectedItemPosition());
    }

    @Test
    public void historyEntryIsRemovedAfterConfirmingAndATapReturnsAnother() throws Exception {
        String kept = outlineFile("kept.txt", OUTLINE).getPath();
        String removed = outlineFile("removed.txt", OUTLINE).getPath();
        PrefsHolder.getPrefs().setHistory(removed + "|" + kept);
        FileChooser chooser = openChooser();
        FileListFragment history = null;
        for (Object fragment : chooser.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileListFragment && ((FileListFragment) fragment).getItems().contains(kept)) {
                history = (FileListFragment) fragment;
            }
        }
        ListView list = history.getListView();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialogFragment confirm = (ConfirmDialogFragment) chooser.getSupportFragmentManager().findFragmentByTag("dialog");
        press(confirm.getDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(kept), history.getItems());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(kept, shadowOf(chooser).getResultIntent().getStringExtra(FileChooser.ACTIVITY_RESULT_FILENAME));
        assertEquals(kept, PrefsHolder.getPrefs().getHistory());
    }
}
