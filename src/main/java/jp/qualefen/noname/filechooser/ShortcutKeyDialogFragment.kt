package jp.qualefen.noname.filechooser

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Shows the key of the command chosen in SetKeyActivity, binds the next key pressed to it, or
 * removes its binding.
 */
class ShortcutKeyDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val assigned = requireArguments().getInt(ASSIGNED)
        val activity = requireActivity() as SetKeyActivity
        return AlertDialog.Builder(activity)
            .setMessage(getString(R.string.message_press_key,
                if (assigned == -1) getString(R.string.label_no_key) else keyName(assigned)))
            .setPositiveButton(R.string.label_remove) { _, _ -> activity.removeKey() }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode != KeyEvent.KEYCODE_BACK) {
                    activity.assignKey(keyCode)
                    dismiss()
                    true
                } else {
                    false
                }
            }
            .create()
    }

    companion object {
        private const val ASSIGNED = "assigned"

        fun newInstance(assigned: Int) = ShortcutKeyDialogFragment().apply {
            arguments = Bundle().apply { putInt(ASSIGNED, assigned) }
        }

        fun keyName(keyCode: Int): String = KeyEvent.keyCodeToString(keyCode).removePrefix("KEYCODE_")
    }
}
