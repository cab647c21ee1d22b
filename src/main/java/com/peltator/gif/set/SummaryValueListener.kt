/*
 * Sets a preference's summary from its new value. A ListPreference shows the entry label whose
 * value matches, or no summary when none matches. Any other preference shows the value's string,
 * and the change is always accepted.
 */
package com.peltator.gif.set

import android.preference.ListPreference
import android.preference.Preference

internal object SummaryValueListener : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, value: Any): Boolean {
        val stringValue = value.toString()

        if (preference is ListPreference) {
            val index = preference.findIndexOfValue(stringValue)
            preference.setSummary(if (index >= 0) preference.entries[index] else null)
        } else {
            preference.setSummary(stringValue)
        }
        return true
    }
}
