package jp.qualefen.noname.filechooser

import android.app.Application
import android.view.KeyEvent

/**
 * Creates the app settings that PrefsHolder hands out, and holds the default shortcut keys.
 */
class KLOAApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        settings = AppPreferences(this)
    }

    companion object {
        var settings: AppPreferences? = null

        fun getDefaultShortcuts(): Map<Command, Int> = mapOf(
            Command.UNDO to KeyEvent.KEYCODE_Z,
            Command.REDO to KeyEvent.KEYCODE_Y,
            Command.CUT_ITEM to KeyEvent.KEYCODE_X,
            Command.COPY_ITEM to KeyEvent.KEYCODE_C,
            Command.PASTE_ITEM to KeyEvent.KEYCODE_V,
            Command.SAVE to KeyEvent.KEYCODE_S,
            Command.OPEN_FILE to KeyEvent.KEYCODE_O,
            Command.CREATE_NEW to KeyEvent.KEYCODE_N,
            Command.FIND to KeyEvent.KEYCODE_F
        )
    }
}
