/*
 * Lists the editor commands the app can offer, each tied to the string resource that labels it.
 */
package jp.qualefen.noname.filechooser;

public enum Command {
  UNDO(R.string.command_undo),
  REDO(R.string.command_redo),
  PROMOTE(R.string.command_promote),
  DEMOTE(R.string.command_demote),
  MOVE_TO_PREV(R.string.command_moveup),
  MOVE_TO_NEXT(R.string.command_movedown),
  CUT_ITEM(R.string.command_cut_item),
  COPY_ITEM(R.string.command_copy_item),
  PASTE_ITEM(R.string.command_paste_item),
  EDIT_NOTE(R.string.command_edit_note),
  EXPAND_COLLAPSE(R.string.command_expand_collapse),
  SAVE(R.string.command_save),
  OPEN_FILE(R.string.command_open_file),
  CREATE_NEW(R.string.command_create_new),
  FIND(R.string.command_find),
  FIND_NEXT(R.string.command_find_next),
  FIND_PREV(R.string.command_find_prev);

  /**
   * Resource id of this constant's label, fixed when the constant is built.
   */
  private final int labelRes;

  public final int getLabelRes() {
    return labelRes;
  }

  private Command(int labelRes) {
    this.labelRes = labelRes;
  }
}
