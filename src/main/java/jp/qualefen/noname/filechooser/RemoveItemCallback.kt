/*
 * Removes one entry from a string list adapter and redraws it when the confirm dialog is accepted;
 * declining does nothing.
 */
package jp.qualefen.noname.filechooser

import android.widget.ArrayAdapter
import jp.qualefen.noname.kloa.dialog.ConfirmDialogFragment

class RemoveItemCallback(private val adapter: ArrayAdapter<String>, private val item: String)
    : ConfirmDialogFragment.ConfirmListener {
    override fun onNegative() {
    }

    override fun onPositive() {
        adapter.remove(item)
        adapter.notifyDataSetChanged()
    }
}
