/*
 * Recursive folder removal; the result is false when any entry could not be deleted.
 */
package com.peltator.gif.main

import java.io.File

object CleanUtils {
    /**
     * Deletes the folder at path with all it holds.
     */
    fun deleteDir(path: String): Boolean = File(path).deleteRecursively()
}
