/*
 * Immutable outline entry holding a nesting level, a heading text and a note, none of them null.
 * The constructor turns a null text or note into an empty string and normalizes the text, so two
 * zero-width spaces, Title and two newlines become Title.
 */
package jp.qualefen.noname.filechooser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OutlineItem {

  public final int getLevel() {
    return level;
  }

  @NotNull
  public final String getNote() {
    return note;
  }

  @NotNull
  public final String getText() {
    return text;
  }

  private final int level;
  @NotNull
  private final String text;
  @NotNull
  private final String note;

  public OutlineItem( int level, @Nullable String text, @Nullable String note) {

    this.level = level;
    String trimmed = "";
    if (text != null) {
      // drop leading zero-width spaces
      int start = 0;
      while (start < text.length() && text.charAt(start) == '\u200b') {
        start++;
      }
      String rest = text.substring(start);

      // drop trailing newlines
      int end = rest.length();
      while (end > 0 && rest.charAt(end - 1) == '\n') {
        end--;
      }
      trimmed = rest.substring(0, end);
    }

    this.text = trimmed;
    // The note is kept as given, including any trailing newline.
    this.note = note != null ? note : "";
  }
}
