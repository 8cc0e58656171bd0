package jp.qualefen.noname.filechooser;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void unsetSettingsGiveTheirDefaults() {
        assertEquals("", prefs.getBookmark());
        assertEquals("", prefs.getHistory());
        assertEquals("", prefs.getShortcuts());
        assertEquals("UTF-8", prefs.getEncoding());
        assertEquals(".", prefs.getIndentStr());
        assertEquals("\n", prefs.getNewline());
        assertNull(prefs.getLastDir());
        assertNull(prefs.getLastFile());
        assertNull(prefs.getLastOpenStatus());
        assertEquals(1, prefs.getLastOffset());
        assertEquals(18, prefs.getTextSize());
        assertEquals(100, prefs.getImeMarginSize());
        assertEquals(-1, prefs.getDividerPos());
        assertEquals(-1, prefs.getPrefVersion());
        assertFalse(prefs.getShowNotes());
        assertFalse(prefs.getImeMargin());
    }

    @Test
    public void everySettingReadsBackWhatWasWritten() {
        prefs.setBookmark("/b");
        prefs.setHistory("/h");
        prefs.setShortcuts("UNDO,54:");
        prefs.setNewline("\r\n");
        prefs.setLastDir("/d");
        prefs.setLastFile("/f");
        prefs.setLastOpenStatus("TF");
        prefs.setLastOffset(7);
        prefs.setTextSize(30);
        prefs.setImeMarginSize(5);
        prefs.setDividerPos(40);
        prefs.setPrefVersion(2);
        prefs.setShowNotes(true);
        assertEquals("/b", prefs.getBookmark());
        assertEquals("/h", prefs.getHistory());
        assertEquals("UNDO,54:", prefs.getShortcuts());
        assertEquals("\r\n", prefs.getNewline());
        assertEquals("/d", prefs.getLastDir());
        assertEquals("/f", prefs.getLastFile());
        assertEquals("TF", prefs.getLastOpenStatus());
        assertEquals(7, prefs.getLastOffset());
        assertEquals(30, prefs.getTextSize());
        assertEquals(5, prefs.getImeMarginSize());
        assertEquals(40, prefs.getDividerPos());
        assertEquals(2, prefs.getPrefVersion());
        assertTrue(prefs.getShowNotes());
        prefs.setLastDir(null);
        assertNull(prefs.getLastDir());
    }
}
