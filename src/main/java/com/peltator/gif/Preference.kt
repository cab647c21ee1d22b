/*
 * Delegated property over one SharedPreferences key, choosing the typed getter or putter from the
 * runtime type of the default when reading and of the value when writing. Every instance opens the
 * same file named default, so two delegates given the same name read and write one shared value.
 */
package com.peltator.gif

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in SharedPreferences under name. The preferences are opened on first use, so the
 * delegate can be created before the context is ready, as an activity's field is.
 */
class Preference<T>(private val context: Context, private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences("default", Context.MODE_PRIVATE) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // The type of default, not of what is stored, picks the getter; any type other than Int,
        // Long, Boolean or Float is read as a String, with the string form of default as the
        // fallback.
        when (default) {
            is Int -> getInt(name, default)
            is Long -> getLong(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> getString(name, default.toString())
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        with(prefs.edit()) {
            // Types outside the four primitives are stored through toString, and apply commits in
            // the background, so the call returns before the write reaches disk.
            when (value) {
                is Int -> putInt(name, value)
                is Long -> putLong(name, value)
                is Boolean -> putBoolean(name, value)
                is Float -> putFloat(name, value)
                else -> putString(name, value.toString())
            }.apply()
        }
    }
}
