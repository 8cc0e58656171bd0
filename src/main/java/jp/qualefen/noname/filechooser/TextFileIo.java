/*
 * Reads and writes outline text files in which each heading line starts with a run of indent
 * characters whose count is the item's level, and the lines beneath it form the item's note.
 * loadFile2 turns a file into OutlineItem objects; saveFile2 writes them back in the same shape
 * with a chosen encoding and line ending. Both block the calling thread.
 */
package jp.qualefen.noname.filechooser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextFileIo {

  @Nullable
  public static final List<OutlineItem> loadFile2(
      @NotNull File file, @NotNull String indentStr, @NotNull String encoding) {

    Intrinsics.checkParameterIsNotNull(file, "file");
    Intrinsics.checkParameterIsNotNull(indentStr, "indentStr");
    Intrinsics.checkParameterIsNotNull(encoding, "encoding");

    // Missing or unreadable files, IO errors and files without any heading all return null; an
    // unknown encoding throws from Charset.forName instead.
    if (!file.exists()) return null;
    if (!file.canRead()) return null;

    List<OutlineItem> items = new ArrayList<>();
    Charset charset = Charset.forName(encoding);
    // TODO this is blocking operation
    try (BufferedReader br = new BufferedReader(new InputStreamReader(
        new FileInputStream(file), charset))) {
      // -1 means no heading has been seen yet; note lines before the first heading are cleared
      // when it arrives, so they are dropped.
      int sLevel = -1;
      String sText = "";
      StringBuilder sNote = new StringBuilder();
      while (true) {
        String line = br.readLine();
        if (line == null) {
          // store current OutlineItem
          if (sLevel >= 0) {
            items.add(new OutlineItem(sLevel, sText, sNote.toString()));
          }
          break;
        }

        List<String> match;
        Regex r;
        switch (indentStr) {
          case "*":
            r = new Regex("^(\\*+)\\s*(.*)");
            break;
          case ".":
            r = new Regex("^(\\.+)\\s*(.*)");
            break;
          case "+":
            r = new Regex("^(\\++)\\s*(.*)");
            break;
          default:
            // indentStr is placed into the pattern as regex syntax; the three literal cases escape
            // their metacharacters.
            r = new Regex("^(" + indentStr + "+)\\s*(.*)");
            break;
        }
        if (r.containsMatchIn(line)) {
          // starts new item
          if (sLevel >= 0) {
            items.add(new OutlineItem(sLevel, sText, sNote.toString()));
          }
          MatchResult result = r.find(line, 0);
          if (result != null) {
            match = result.getGroupValues();
            // Level is the character length of the leading run, and the text follows any
            // whitespace, so "** Task" gives level 2 and Task.
            sLevel = match.get(1).length();
            sText = match.get(2);
          }
          sNote.setLength(0);
        } else {
          // in note
          sNote.append(line).append("\n");
        }
      }
    } catch (IOException ioe) {
      Log.e("KLOA", "loadFile(): File IO error");
      return null;
    }
    
    return items.isEmpty() ? null : items;
  }

  /**
   * Writes level copies of indentStr, then the text; a non-empty note follows verbatim, ending
   * with a newline. Returns false on IO error.
   */
  public static final boolean saveFile2(@NotNull File file, @NotNull List<OutlineItem> items,
                                        @NotNull String indentStr, @NotNull String encoding,
                                        @NotNull String newline) {

    Intrinsics.checkParameterIsNotNull(file, "file");
    Intrinsics.checkParameterIsNotNull(items, "items");
    Intrinsics.checkParameterIsNotNull(indentStr, "indentStr");
    Intrinsics.checkParameterIsNotNull(encoding, "encoding");
    Intrinsics.checkParameterIsNotNull(newline, "newline");

    // The output stream truncates any existing file. Headings end with newline, while line breaks
    // inside a note are written as stored.
    Charset charset = Charset.forName(encoding);
    // TODO this is blocking operation
    try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
        new FileOutputStream(file), charset))) {
      for (OutlineItem item : items) {
        // Level 0 writes no indent. The text follows the indent with no separating space, which
        // loadFile2's pattern accepts.
        for (int j=0; j<item.getLevel(); j++) {
          bw.write(indentStr);
        }
        bw.write(item.getText());
        bw.write(newline);
        if (item.getNote().length() > 0) {
          bw.write(item.getNote());
          // a note read by loadFile2 already ends with its line's newline
          if (!item.getNote().endsWith("\n")) bw.write(newline);
        }
      }
    } catch (IOException e) {
      Log.e("KLOA", "saveFile(): File IO error");
      return false;
    }
    return true;
  }
}
