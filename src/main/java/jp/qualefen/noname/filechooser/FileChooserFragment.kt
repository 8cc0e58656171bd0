/*
 * Shows the contents of a directory and lets the user browse to a file name, which it hands back
 * to the hosting FileChooser activity. onViewCreated sets the font size, starting directory and
 * file name from the arguments, then calls refreshList; refreshList must run after the view exists
 * because it looks views up through requireView. Every later directory change goes through
 * changeDirectory, which replaces currentDir and re-lists only when the target is a readable
 * directory. A trailing separator marks a directory entry, and the row adapter, the click handler
 * and type-ahead search all rely on it. Typed letters build a lowercase prefix in searchString
 * that moves the list selection.
 */
package jp.qualefen.noname.filechooser

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.io.File
import java.util.Locale

class FileChooserFragment : Fragment() {

    /**
     * Text size of list rows; the directory field uses this plus 2. Replaced from the arguments in
     * onViewCreated.
     */
    private var fontSize: Int = 24
    /**
     * Assigned in onViewCreated before the first refreshList, and afterwards only through
     * changeDirectory.
     */
    private lateinit var currentDir: File
    /**
     * One toast, reused for every search keystroke and given new text each time.
     */
    private lateinit var searchToast: Toast
    /**
     * Lowercase type-ahead prefix. Any key that is neither a letter nor delete clears it.
     */
    private val searchString = StringBuilder()

    /**
     * On failure the old listing and currentDir stay, so the directory field may still show a path
     * that was typed but rejected.
     */
    private fun changeDirectory(dir: File) {
        if (dir.isDirectory && dir.canRead()) {
            currentDir = dir
            refreshList()
        } else {
            Toast.makeText(requireContext(), getString(R.string.error_access_failed, dir.absolutePath), Toast.LENGTH_SHORT).show()
        }
    }

    private fun refreshList() {
        // listFiles returns null when the path cannot be listed; the old listing then stays and
        // the path field is not updated.
        val files = currentDir.listFiles()
        if (files == null) {
            Toast.makeText(requireContext(), getString(R.string.error_access_failed, currentDir.absolutePath), Toast.LENGTH_SHORT).show()
            return
        }

        val editTextDirName: EditText = requireView().findViewById(R.id.editTextDirName)
        editTextDirName.setText(currentDir.absolutePath)
        editTextDirName.textSize = (fontSize + 2).toFloat()

        val dirList = ArrayList<String>()
        val fileList = ArrayList<String>()
        for (f in files) {
            if (f.isDirectory) {
                // A trailing separator marks a directory, e.g. "music/", so it sorts and renders
                // apart from files.
                dirList.add(f.name + File.separator)
            } else {
                fileList.add(f.name)
            }
        }

        // The two lists are sorted separately so all directories come before all files. String
        // order is case-sensitive, so "Zeta/" comes before "alpha/".
        dirList.sort()
        fileList.sort()
        // No parent entry at the filesystem root. The parent entry also ends in a separator, so it
        // is shown bold like a directory.
        if (currentDir.absolutePath != File.separator) {
            dirList.add(0, getString(R.string.label_filechooser_parent_dir) + File.separator)
        }
        // Example order: [parent label/, a/, b/, notes.txt].
        val entries = dirList + fileList

        // A new adapter is built on each refresh. Rows whose text ends in the separator are drawn
        // bold.
        val adapter = object : ArrayAdapter<String>(requireContext(), R.layout.filechooser_row, entries) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getView(position, convertView, parent) as TextView
                v.textSize = fontSize.toFloat()
                val fileName = v.text.toString()
                val lastChar = fileName.substring(fileName.length - 1)
                if (lastChar != File.separator) {
                    v.setTypeface(null, Typeface.NORMAL)
                } else {
                    v.setTypeface(null, Typeface.BOLD)
                }
                return v
            }
        }

        val listView: ListView = requireView().findViewById(R.id.listView)
        listView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Gives the list focus so key events reach the type-ahead key listener.
        requireView().findViewById<ListView>(R.id.listView).requestFocus()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_filechooser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The app's external files directory is the fallback start directory.
        val defaultPathName = requireContext().getExternalFilesDir(null)?.absolutePath ?: ""
        val args = arguments
        if (args != null) {
            fontSize = args.getInt("FileChooserFontSize", 24)
            val dirName = args.getString("FileChooserDirName")
            if (dirName == null) {
                currentDir = File(defaultPathName)
            } else {
                currentDir = File(dirName)
                // A missing or unreadable directory in the arguments silently falls back to the
                // default. The default itself is not checked here; refreshList reports it if it
                // cannot be listed.
                if (!currentDir.isDirectory || !currentDir.canRead()) {
                    currentDir = File(defaultPathName)
                }
            }

            val fileName = args.getString("FileChooserFileName")
            requireView().findViewById<EditText>(R.id.editTextFileName).setText(fileName)
        } else {
            fontSize = 24
            currentDir = File(defaultPathName)
        }

        // Needs the view, so it can only run from here onward, not in onCreate.
        refreshList()

        requireView().findViewById<Button>(R.id.buttonOK).setOnClickListener {
            val editText: EditText = requireView().findViewById(R.id.editTextFileName)
            val fileName = editText.text.toString()
            // An empty name cancels. Otherwise the name is joined to the current directory without
            // any check that the file exists: "/sdcard/Docs" and "a.txt" give
            // "/sdcard/Docs/a.txt".
            if (fileName.isEmpty()) {
                (activity as FileChooser).cancel()
            } else {
                (activity as FileChooser).returnFile(currentDir.absolutePath + File.separator + fileName)
            }
        }

        requireView().findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            (activity as FileChooser).cancel()
        }

        // Only the keyboard's Go action changes directory. Other actions return false so the
        // default handling still applies.
        requireView().findViewById<EditText>(R.id.editTextDirName).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                val editText: EditText = requireView().findViewById(R.id.editTextDirName)
                val dirName = editText.text.toString()
                changeDirectory(File(dirName))
                true
            } else {
                false
            }
        }

        val listView: ListView = requireView().findViewById(R.id.listView)
        listView.setOnItemClickListener { _, _, position, _ ->
            val fileName = listView.adapter.getItem(position) as String
            // Checked before the trailing-separator test because the parent entry also ends in a
            // separator.
            if (fileName.startsWith(getString(R.string.label_filechooser_parent_dir))) {
                changeDirectory(currentDir.parentFile)
            } else {
                val lastChar = fileName.substring(fileName.length - 1)
                if (lastChar == File.separator) {
                    changeDirectory(File(currentDir, fileName))
                } else {
                    // Picking a file fills in the name and moves focus to OK, so a single confirm
                    // returns it.
                    requireView().findViewById<EditText>(R.id.editTextFileName).setText(fileName)
                    requireView().findViewById<Button>(R.id.buttonOK).requestFocus()
                }
            }
        }

        // Created once with empty text and shown in the bottom-end corner, offset 10 pixels.
        searchToast = Toast.makeText(requireContext(), "", Toast.LENGTH_SHORT)
        searchToast.setGravity(Gravity.BOTTOM or Gravity.END, 10, 10)

        // Typed letters build a search prefix and select the first matching entry
        listView.setOnKeyListener { v, _, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // The key's printed label; only A–Z and a–z extend the prefix.
                val c = event.displayLabel
                if (('A' <= c && 'Z'>= c) || ('a' <= c && 'z' >= c)) {
                    searchString.append(c.lowercaseChar())
                    val searchStr = searchString.toString()
                    searchToast.setText(searchStr)
                    searchToast.show()

                    val listTmp = v as ListView
                    // The search starts at the current selection, inclusive, then wraps to the
                    // top. Example: entries [a/, b/, ba.txt, bb.txt] with "b/" selected. Typing
                    // "b" keeps "b/" selected, and then typing "a" selects "ba.txt".
                    val firstID = if (listTmp.selectedItem == null) 0 else listTmp.selectedItemPosition
                    var found = false
                    for (i in firstID until listTmp.count) {
                        // The entry is lowercased with a fixed locale, so matching against the
                        // lowercase prefix does not vary with the device language.
                        if ((listTmp.getItemAtPosition(i) as String).lowercase(Locale.US).startsWith(searchStr)) {
                            listTmp.setSelection(i)
                            found = true
                            break
                        }
                    }
                    if (!found && firstID > 0) {
                        for (i in 0 until firstID) {
                            if ((listTmp.getItemAtPosition(i) as String).lowercase(Locale.US).startsWith(searchStr)) {
                                listTmp.setSelection(i)
                                break
                            }
                        }
                    }
                    true
                } else if (event.keyCode == KeyEvent.KEYCODE_DEL) {
                    if (searchString.isNotEmpty()) {
                        searchString.deleteCharAt(searchString.length - 1)
                    }
                    val searchStr = String(searchString)
                    searchToast.setText(searchStr)
                    searchToast.show()
                    true
                } else {
                    // Returning false leaves arrows, enter and other keys to the list's normal
                    // handling.
                    searchString.setLength(0)
                    false
                }
            } else false
        }

        // Touching the list hides the soft keyboard opened by the text fields and leaves the touch
        // to the list, so it still clicks and scrolls.
        requireView().findViewById<ListView>(R.id.listView).setOnTouchListener { v, _ ->
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
            false
        }
    }
}
