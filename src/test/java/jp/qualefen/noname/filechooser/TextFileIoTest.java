/*
 * Checks how TextFileIo turns outline items into text files and back: loadFile2 reads with a given
 * indent string and charset, and saveFile2 writes with an indent string, charset and newline,
 * returning false on failure.
 */
package jp.qualefen.noname.filechooser;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextFileIoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void itemLinesUseTheIndentStringAndLinesBeforeTheFirstItemAreDropped() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), "preface\n* a\n**b\nnote\n\n".getBytes("UTF-8"));
        // A line is an item only when it starts with the indent string; the count gives the level,
        // the space after it is dropped, and the lines under an item, blanks included, become its
        // note.
        List<OutlineItem> items = TextFileIo.loadFile2(file, "*", "UTF-8");
        assertEquals(2, items.size());
        assertEquals(1, items.get(0).getLevel());
        assertEquals("a", items.get(0).getText());
        assertEquals("", items.get(0).getNote());
        assertEquals(2, items.get(1).getLevel());
        assertEquals("b", items.get(1).getText());
        assertEquals("note\n\n", items.get(1).getNote());
    }

    @Test
    public void encodingAndNewlineAreUsedBothWays() throws Exception {
        File file = folder.newFile();
        Charset sjis = Charset.forName("Shift_JIS");
        List<OutlineItem> items = List.of(new OutlineItem(1, "見出し", "本文"), new OutlineItem(2, "子", ""));
        assertTrue(TextFileIo.saveFile2(file, items, "\t", "Shift_JIS", "\r\n"));
        // Each item is written as the indent repeated by its level plus the text, then its note as
        // one line, each ended by the given newline; an empty note adds no line.
        assertArrayEquals("\t見出し\r\n本文\r\n\t\t子\r\n".getBytes(sjis), Files.readAllBytes(file.toPath()));

        List<OutlineItem> loaded = TextFileIo.loadFile2(file, "\t", "Shift_JIS");
        assertEquals("見出し", loaded.get(0).getText());
        // The note comes back ending in \n, not the \r\n that was written.
        assertEquals("本文\n", loaded.get(0).getNote());
        assertEquals(2, loaded.get(1).getLevel());
        assertEquals("子", loaded.get(1).getText());
    }

    @Test
    public void failedWriteReturnsFalse() {
        // A directory cannot be written as a file, so the save reports false instead of throwing.
        assertFalse(TextFileIo.saveFile2(folder.getRoot(), List.of(new OutlineItem(1, "a", "")), ".", "UTF-8", "\n"));
    }
}
