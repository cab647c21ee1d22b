/*
 * Robolectric tests that SplashActivity always leads to MainActivity. In one test both permissions
 * are granted up front; in the other they are requested, and one is answered as denied through
 * PermissionKit's fragment.
 */
package com.peltator.gif.splash

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import com.tordavia.basekit.PermissionKit
import com.peltator.gif.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * The two permissions the splash deals with; both tests grant them or answer for them in this
     * order.
     */
    private val permissions = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun grantedPermissionsGoThroughTheAdSplashToTheMainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        // The package's launch intent must resolve to SplashActivity, so the splash is the app's
        // entry screen.
        val launch = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.peltator.gif")!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // With both permissions held, MainActivity is already started and the splash finishing by
        // the end of setup, without idling the looper.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        // Starting MainActivity from that intent checks that it can come up with what the splash
        // passed.
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }

    @Test
    fun deniedPermissionsStillReachTheMainScreen() {
        // Nothing is granted, so the splash asks for the permissions; Robolectric records that
        // request as a started ACTION_REQUEST_PERMISSIONS activity.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).nextStartedActivity.action)
        val fragment = splash.fragmentManager.findFragmentByTag(PermissionKit.TAG)
        // The answer is given straight to the PermissionKit fragment, with read-phone-state denied
        // and storage granted.
        fragment.onRequestPermissionsResult(0x51, permissions,
                intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        // Even with a denial, the next screen must be MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
