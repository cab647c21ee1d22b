/*
 * Robolectric test of SettingsActivity's list preferences. A stored value must show as the
 * matching entry in the summary, and picking another entry in the list dialog must store its value
 * and update the summary.
 */
package com.peltator.gif.set

import android.os.Looper
import android.preference.ListPreference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import com.peltator.gif.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @Test
    fun listsShowTheStoredEntryAndStoreANewChoice() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // commit writes synchronously, so both values are stored before the activity and its
        // fragment read them.
        prefs.edit().putString("key_count_list", "5").putString("key_duration_list", "2000").commit()
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The preference fragment is looked up in the R.id.fl container.
        val fragment = activity.fragmentManager.findFragmentById(R.id.fl) as PreferenceFragment
        val count = fragment.findPreference("key_count_list") as ListPreference
        assertEquals("每秒5帧", count.summary)
        assertEquals("2秒", fragment.findPreference("key_duration_list").summary)

        count.performClick(fragment.preferenceScreen)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The fifth entry is expected to store the value "10".
        shadowOf(dialog).clickOnItem(4)
        dialog.dismiss() // the list posts this to a view Robolectric does not run
        // Runs the posted work, so the stored choice and the new summary are in place before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("10", prefs.getString("key_count_list", null))
        assertEquals("每秒10帧", count.summary)
    }
}
