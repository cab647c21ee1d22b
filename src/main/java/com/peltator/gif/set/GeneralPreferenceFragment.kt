/*
 * Shows the general settings screen inflated from pref_general and keeps the summaries of the
 * count and duration list preferences in step with their stored values. Each bound preference gets
 * the shared SummaryValueListener. That listener is also called once at bind time with the current
 * stored string, so the summary is right before the user changes anything.
 */
package com.peltator.gif.set

import android.content.Intent
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.view.MenuItem
import com.peltator.gif.R

class GeneralPreferenceFragment : PreferenceFragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.pref_general)
        setHasOptionsMenu(true)

        // This must run after addPreferencesFromResource, because findPreference only finds
        // preferences already added to this screen.
        bindPreferenceSummaryToValue(findPreference("key_count_list"))
        bindPreferenceSummaryToValue(findPreference("key_duration_list"))

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home action starts SettingsActivity again rather than only closing this fragment.
        if (id == android.R.id.home) {
            startActivity(Intent(activity, SettingsActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun bindPreferenceSummaryToValue(preference: Preference) {
        preference.onPreferenceChangeListener = sBindPreferenceSummaryToValueListener
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.context)
                        .getString(preference.key, ""))
    }


    private val sBindPreferenceSummaryToValueListener = SummaryValueListener





}
