/*
 * Lists file paths passed in the arguments and returns a tapped entry to the FileChooser activity
 * if it is a readable file. A long press asks for confirmation through ConfirmDialogFragment, and
 * RemoveItemCallback then drops the entry from the adapter. The adapter holds a mutable copy of
 * the array, so removals change only the adapter's list. items reads the remaining entries back in
 * their current order.
 */
package jp.qualefen.noname.filechooser

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.ListFragment
import java.io.File
import jp.qualefen.noname.kloa.dialog.ConfirmDialogFragment

class FileListFragment : ListFragment() {

    private var fontSize: Int = 24
    /**
     * As passed in; removals never change it.
     */
    private lateinit var files: Array<out String>

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // The entry text is used as a path just as it stands.
        val filename = listAdapter!!.getItem(position) as String
        val file = File(filename)
        // A directory, a missing file or an unreadable file only produces a toast, and the chooser
        // stays open.
        if (file.isFile && file.canRead()) {
            (activity as FileChooser).returnFile(file.absolutePath)
        } else {
            Toast.makeText(
                requireContext(),
                getString(R.string.error_access_failed, file.absolutePath),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val listView = listView
        listView.setOnItemLongClickListener { _, _, pos, _ ->
            val adapter = listAdapter as? ArrayAdapter<String>
            if (adapter != null) {
                val item = adapter.getItem(pos) as String
                val message = getString(R.string.message_confirm_remove_item, item)
                val dialog = ConfirmDialogFragment.newInstance(message)
                dialog.setListener(RemoveItemCallback(adapter, item))
                dialog.show(parentFragmentManager, "dialog")
            }
            // Returning true consumes the long press, so no item click follows it.
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        if (args != null) {
            fontSize = args.getInt("FileChooserFontSize", 24)
            files = args.getStringArray(FileChooser.BUNDLE_FILELIST)
                ?: arrayOf()
        } else {
            fontSize = 24
            files = arrayOf()
        }

        // Rows use the chosen font size and black text.
        listAdapter = object : ArrayAdapter<String>(requireContext(), R.layout.filechooser_row,
                files.toMutableList()) {

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getView(position, convertView, parent) as TextView
                v.textSize = fontSize.toFloat()
                v.setTextColor(Color.BLACK)
                return v
            }
        }
    }

    /**
     * Snapshot of the adapter's entries after any removals; null items are skipped.
     */
    val items: List<String>
        get() {
            val adapter = listAdapter as ArrayAdapter<String>
            val fileList = mutableListOf<String>()
            for (i in 0 until adapter.count) {
                fileList += adapter.getItem(i) ?: continue
            }
            return fileList
        }
}
