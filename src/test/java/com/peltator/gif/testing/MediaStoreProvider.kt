/*
 * Stands in for the system media store in Robolectric tests. register() installs it under
 * MediaStore's authority, and tests set images first, since every query answers from that list
 * whatever its URI, selection or order. Any insert succeeds and reports row 1, and delete and
 * update touch no rows.
 */
package com.peltator.gif.testing

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric

/**
 * The device's media store as an app with legacy storage sees it: inserts with a file path are taken,
 * and image queries list [images].
 */
class MediaStoreProvider : ContentProvider() {
    override fun onCreate() = true

    /**
     * The values are ignored and the id is always 1; e.g. .../images/media becomes
     * .../images/media/1.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, 1)

    /**
     * Projection, selection, arguments and sort order are all ignored: the cursor always has the
     * one DATA column, with one row per path in images.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(MediaStore.Images.Media.DATA))
        images.forEach { cursor.addRow(arrayOf(it)) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Held in the companion, so every instance answers from the same list, and it stays set
         * until a test replaces it.
         */
        var images = listOf<String>()

        fun register() {
            Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        }
    }
}
