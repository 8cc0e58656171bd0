/*
 * Static helpers the tests share for resetting preferences, editing and reading the outline,
 * driving menus and dialogs, and finding views. Menu items are addressed by Command ordinal plus
 * one in both choose and enabled, and helpers that trigger UI work idle the main looper before
 * returning, so dialogs and fragment changes have settled when the caller continues.
 */
package jp.qualefen.noname.filechooser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.qualefen.noname.kloa.edittext.KLOAEditText;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Helpers shared by the tests. */
final class TestSupport {
    private TestSupport() {
    }

    /** PrefsHolder keeps the first test's settings for the whole run: empty them. */
    static void clearPrefs() throws Exception {
        // Reaches the private SharedPreferences field of the AppPreferences instance by
        // reflection; renaming that field makes this throw NoSuchFieldException. commit writes
        // synchronously, so the preferences are empty before the next activity reads them.
        Field field = AppPreferences.class.getDeclaredField("prefs");
        field.setAccessible(true);
        ((SharedPreferences) field.get(PrefsHolder.getPrefs())).edit().clear().commit();
    }

    /** Types text at the caret, one character at a time, as a keyboard does. */
    static void type(KLOAEditText editText, String text) {
        for (char c : text.toCharArray()) {
            // Each character goes in at the current caret, so the text comes out in order only
            // because the caret moves past what was inserted.
            editText.getText().insert(editText.getSelectionStart(), String.valueOf(c));
        }
    }

    /** The items as "level text" entries joined by '|'. */
    static String outline(KLOAEditText editText) {
        List<String> parts = new ArrayList<>();
        for (OutlineItem item : editText.getItems()) {
            // The level is written straight before the text, so level 1 "a" and level 2 "b" give
            // 1a|2b; notes are left out, and no items give an empty string.
            parts.add(item.getLevel() + item.getText());
        }
        return String.join("|", parts);
    }

    static List<OutlineItem> items(Object... levelsAndTexts) {
        List<OutlineItem> items = new ArrayList<>();
        for (int i = 0; i < levelsAndTexts.length; i += 2) {
            // Reads the arguments as level, text pairs with an empty note, so items(1, "a", 1,
            // "b") gives two level-1 items; an odd count or a wrong type throws.
            items.add(new OutlineItem((Integer) levelsAndTexts[i], (String) levelsAndTexts[i + 1], ""));
        }
        return items;
    }

    /** Puts the caret on the first item whose text starts with the given text. */
    static void caretAt(KLOAEditText editText, String itemText) {
        // Item texts in the editor follow a zero-width space, so the caret goes one past it, onto
        // the text's first character; a text that is not found gives -1 + 1 = 0, the start.
        editText.setSelection(editText.getText().toString().indexOf("\u200b" + itemText) + 1);
    }

    static int currentItem(KLOAEditText editText) {
        return editText.getItemIndex(editText.getSelectionStart());
    }

    static void choose(Activity activity, Command command) {
        // Menu item ids are the command's ordinal plus one, the same mapping enabled uses.
        shadowOf(activity).clickMenuItem(command.ordinal() + 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean enabled(Activity activity, Command command) {
        Menu menu = new RoboMenu(activity);
        // Calling create then prepare on a fresh menu yields the enabled state as the activity
        // computes it right now.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(command.ordinal() + 1).isEnabled();
    }

    /** Types the answer into the text dialog on screen and presses OK. */
    static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog must be an appcompat AlertDialog holding an EditText, or the cast or
        // the null from find fails.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling runs what the click posted, such as dismissing this dialog or opening the next
        // one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the given class in the tree. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, checking the root before its children in order; returns null when no view
        // matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
