/*
 * Lets the user pick a file name in one of two modes given by the launching intent's extras, and
 * hands the chosen name back as the activity result. In save mode the tab pager is hidden and a
 * single FileChooserFragment is added with the activity's extras. In open mode a three-tab pager
 * shows the history list, the chooser and the bookmark list, opening on the chooser tab.
 * returnFile records the choice at the front of a pipe-joined history in the shared prefs (at most
 * 10 entries), stores the bookmark tab's items, and finishes.
 */
package jp.qualefen.noname.filechooser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

class FileChooser : AppCompatActivity() {
    /**
     * Set from the launching intent in onCreate and also handed as arguments to each
     * FileChooserFragment.
     */
    private lateinit var extras: Bundle
    /**
     * Only set once onCreate matches a known mode; returnFile reads it to decide whether the pager
     * tabs exist.
     */
    private lateinit var mMode: String

    fun returnFile(fileName: String) {
        val intent = Intent().apply {
            putExtra(ACTIVITY_RESULT_FILENAME, fileName)
        }
        setResult(Activity.RESULT_OK, intent)
        // In open mode the history tab's current items are the starting point, so changes made
        // there carry over; otherwise the saved prefs string is split.
        val history = (if (mMode == MODE_OPEN) {
            // FragmentPagerAdapter.instantiateItem returns the fragment already attached for that
            // position when there is one.
            val fragment = findViewById<ViewPager>(R.id.pager).adapter?.instantiateItem(findViewById<ViewPager>(R.id.pager), 0)
            (fragment as? FileListFragment)?.items ?: PrefsHolder.getPrefs().history.split('|')
        } else {
            PrefsHolder.getPrefs().history.split('|')
        }).toMutableList()

        // Moves an existing entry to the front instead of duplicating it, e.g. history a|b|c with
        // b chosen becomes b|a|c.
        if (history.contains(fileName)) {
            history.remove(fileName)
        }
        history.add(0, fileName)
        // keep at most 10 entries
        PrefsHolder.getPrefs().history = history.take(10).joinToString("|")

        if (mMode == MODE_OPEN) {
            val fragment = findViewById<ViewPager>(R.id.pager).adapter?.instantiateItem(findViewById<ViewPager>(R.id.pager), 2)
            (fragment as? FileListFragment)?.items?.let {
                // An empty bookmark list leaves the previously saved bookmark string unchanged.
                if (it.isNotEmpty()) {
                    PrefsHolder.getPrefs().bookmark = it.joinToString("|")
                }
            }
        }

        finish()
    }

    fun cancel() {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        extras = intent.extras!!
        // With no mode extra, finish() is used as the value, so the when below falls through to
        // else.
        val mode = extras.getString(ACTIVITY_RESULT_MODE) ?: finish()
        setContentView(R.layout.activity_filechooser)
        when (mode) {
            MODE_SAVE -> {
                title = getString(R.string.label_filechooser_save_as)
                this.mMode = MODE_SAVE
                findViewById<View>(R.id.pager).visibility = View.GONE
                supportFragmentManager.beginTransaction()
                .add(R.id.frameLayout, FileChooserFragment().apply {
                    arguments = extras
                })
                .commit()
            }
            MODE_OPEN -> {
                title = getString(R.string.label_filechooser_open)
                this.mMode = MODE_OPEN
                findViewById<ViewPager>(R.id.pager).run {
                    adapter = FilePagerAdapter(supportFragmentManager)
                    // Opens on the chooser tab (position 1), between history and bookmarks.
                    currentItem = 1
                }

                findViewById<TabLayout>(R.id.tabLayout)
                .setupWithViewPager(findViewById<ViewPager>(R.id.pager))
            }
            else -> finish()
        }
    }

    /**
     * Builds the three pages in the order history, chooser, bookmark; returnFile relies on
     * positions 0 and 2 being FileListFragments.
     */
    private inner class FilePagerAdapter internal constructor(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return 3
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> getString(R.string.label_tab_history)
                1 -> getString(R.string.label_tab_filechooser)
                2 -> getString(R.string.label_tab_bookmark)
                else -> ""
            }
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                // The list tabs get the pipe-joined prefs string split with empty pieces dropped,
                // e.g. "a||b" becomes [a, b] and "" becomes an empty array.
                0, 2 ->
                    FileListFragment().apply {
                        val items = if (position == 0)
                            PrefsHolder.getPrefs().history
                        else
                            PrefsHolder.getPrefs().bookmark

                        Bundle().also { b ->
                            b.putStringArray(BUNDLE_FILELIST, items.split('|').filter { it.isNotEmpty() }.toTypedArray())
                            arguments = b
                        }
                    }
                else ->
                    FileChooserFragment().apply {
                        // The chooser tab receives the same extras the activity was started with.
                        arguments = extras
                    }
            }
        }
    }

    companion object {
        const val MODE_OPEN = "ModeOPEN"
        const val MODE_SAVE = "ModeSAVE"
        const val ACTIVITY_RESULT_MODE = "FileChooserMode"
        const val ACTIVITY_RESULT_FILENAME = "FileChooserReturnFilePath"
        const val BUNDLE_FILELIST = "FileChooserFileList"
    }
}
