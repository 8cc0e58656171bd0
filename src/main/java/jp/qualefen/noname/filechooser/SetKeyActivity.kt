/*
 * Edits the keyboard shortcut bound to each Command. keyMap holds the bindings: it is filled from
 * the prefs string in onResume and written back in onPause. Tapping a row stores that command in
 * selectedCommand and opens a ShortcutKeyDialogFragment; assignKey and removeKey then act on that
 * stored command. The reset button, after confirmation, replaces every binding with the
 * application's defaults. Each row shows the command's label and the name of its bound key,
 * redrawn whenever keyMap changes.
 */
package jp.qualefen.noname.filechooser

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap
import jp.qualefen.noname.kloa.dialog.ConfirmDialogFragment
import jp.qualefen.noname.kloa.dialog.MessageDialogFragment

class SetKeyActivity : AppCompatActivity() {
    /**
     * The command whose row was tapped last; assignKey and removeKey do nothing while it is null.
     */
    private var selectedCommand: Command? = null
    /**
     * At most one key per command; assignKey also keeps each key on at most one command.
     */
    private val keyMap: ArrayMap<Command, Int> = ArrayMap()

    /**
     * A key already bound to a different command is refused with a message and nothing changes;
     * binding the same key again to the selected command just rewrites it.
     */
    fun assignKey(keyCode: Int) {
        if (selectedCommand != null) {
            if (keyMap.containsValue(keyCode)) {
                for (j in keyMap.keys) {
                    if (keyMap[j] != null && keyMap[j] == keyCode && j !== selectedCommand) {
                        MessageDialogFragment.newInstance(getString(R.string.error_shortcutkey_exitsts)).show(supportFragmentManager, "dialog")
                        return
                    }
                }
            }
            keyMap[selectedCommand!!] = keyCode
            // Forces the rows to redraw so the new key name appears.
            findViewById<ListView>(R.id.listView).invalidateViews()
        }
    }

    fun removeKey() {
        if (selectedCommand != null) {
            keyMap.remove(selectedCommand!!)
            findViewById<ListView>(R.id.listView).invalidateViews()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_key)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val commands = Command.values()
        val adapter = KeyListAdapter(this, commands)
        val listView = findViewById<ListView>(R.id.listView)
        listView.adapter = adapter
        listView.setOnItemClickListener { parent, view, position, id ->
            val c = parent.getItemAtPosition(position) as Command
            // -1 is passed to the dialog when the command has no key yet.
            var assigned = -1
            if (keyMap.containsKey(c)) {
                assigned = keyMap[c] ?: throw IllegalArgumentException("This should not be happen.")
            }
            selectedCommand = c
            val dialog = ShortcutKeyDialogFragment.newInstance(assigned)
            dialog.show(supportFragmentManager.beginTransaction(), "dialog")
        }

        findViewById<View>(R.id.buttonReset).setOnClickListener {
            val dialog = ConfirmDialogFragment.newInstance(getString(R.string.message_confirm_reset_to_default))
            dialog.setListener(object : ConfirmDialogFragment.ConfirmListener {
                override fun onPositive() {
                    // Clears first so that commands without a default end up unbound.
                    keyMap.clear()
                    for ((key, value) in KLOAApplication.getDefaultShortcuts().entries) {
                        keyMap.put(key, value)
                    }
                    findViewById<ListView>(R.id.listView).invalidateViews()
                }

                override fun onNegative() {}
            })
            dialog.show(supportFragmentManager, "dialog")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // Serialises as NAME,code pairs each followed by a colon, e.g. {A→29, B→30} gives
        // "A,29:B,30:".
        val sb = StringBuilder()
        for ((key, value) in keyMap.entries) {
            sb.append(key.name).append(",").append(value.toString()).append(":")
        }
        PrefsHolder.getPrefs().shortcuts = sb.toString()
    }

    override fun onResume() {
        super.onResume()

        // Parses the onPause format; the trailing colon yields an empty piece that the filter
        // drops, and entries are added to whatever keyMap already holds.
        PrefsHolder.getPrefs().shortcuts.takeIf { it.isNotEmpty() }
        ?.split(":")?.filter { it.isNotEmpty() }
        ?.forEach {
            val e = it.split(",").filter { it.isNotEmpty() }
            keyMap.put(Command.valueOf(e[0]), Integer.parseInt(e[1]))
        }
    }

    private inner class KeyListAdapter internal constructor(context: Context, objects: Array<Command>) :
            ArrayAdapter<Command>(context, 0, objects) {
        private val inflater: LayoutInflater

        init {
            inflater = LayoutInflater.from(context)
        }

        /**
         * Reuses a recycled row when given one; its ViewHolder in the tag avoids repeated view
         * lookups.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val view: View

            if (null == convertView) {
                convertView = inflater.inflate(R.layout.setkey_row, parent, false)

                val mainText = convertView!!.findViewById<TextView>(R.id.textViewMain)
                val subText = convertView.findViewById<TextView>(R.id.textViewSub)
                convertView.tag = ViewHolder(mainText, subText)
            }
            view = convertView
            val holder = view.tag as ViewHolder

            val item = getItem(position)
            // Shows an empty label when the adapter returns no item.
            holder.mainText.text = item?.let { getString(it.labelRes) } ?: ""

            item?.let {
                if (keyMap.containsKey(item)) {
                    val keycode = keyMap[item] ?: throw IllegalArgumentException("SetKeyAdapter BUG: item is null!")
                    // A command with a binding shows the key's display name; an unbound one gets
                    // an empty line, so a recycled row keeps no stale name.
                    holder.subText.text = ShortcutKeyDialogFragment.keyName(keycode)
                } else {
                    holder.subText.text = ""
                }
            }

            return view
        }

        private inner class ViewHolder internal constructor(main: TextView, sub: TextView) {
            internal val mainText: TextView = main
            internal val subText: TextView = sub
        }

    }
}
