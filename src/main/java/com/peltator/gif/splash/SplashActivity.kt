/*
 * Shows a splash screen that asks for phone-state and storage permission, loads a splash ad into
 * fl_container through JAdSDK, then moves on to MainActivity. The ad SDK reports back through the
 * OnSplashListener callbacks implemented here. A closed ad, the failure of all ads, or a denied
 * permission each lead to next().
 */
package com.peltator.gif.splash

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent

import com.adesk.adsdk.JAdSDK
import com.adesk.adsdk.ads.listener.OnSplashListener
import com.tordavia.basekit.PermissionKit
import com.tordavia.basekit.permisson.RequestListener
import com.tordavia.basekit.permisson.RequestOptions
import com.umeng.analytics.MobclickAgent
import com.peltator.gif.Preference
import com.peltator.gif.R
import com.peltator.gif.main.MainActivity

class SplashActivity : Activity(), OnSplashListener {
    /**
     * Delegated to Preference under the key launchAppCount, with 0 when unset.
     */
    private var launchAppCount by Preference(this, "launchAppCount", 0)

    override fun onAdWillLoad(platform: String?) {

    }

    override fun onAdDisplay(platform: String?) {

    }

    override fun onAdClicked(platform: String?) {

    }

    override fun onAdClosed(platform: String?) {
        next()
    }

    /**
     * A single platform failing does not move on; the screen waits for onAdClosed or
     * onAllAdFailed.
     */
    override fun onAdFailed(platform: String?, errorCode: Int, errorMsg: String?) {
    }

    override fun onAllAdFailed() {
        next()
    }

    override fun onAdTick(platform: String?, millisUntilFinished: Long) {
    }

    @SuppressLint("WrongViewCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        launchAppCount += 1

        if (TextUtils.equals("huawei", "anzhi")) {
            next()
        } else {
            PermissionKit
                .getInstance(this)
                .request(RequestOptions.Builder()
                    .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .build(), object : RequestListener {
                override fun onGranted() {
                    // Runs only after both permissions are granted; the ad is drawn into
                    // fl_container from activity_splash.
                    JAdSDK.get().splashHandler()
                        .setOnSplashListener(this@SplashActivity)
                        .loadSplash(this@SplashActivity, findViewById(R.id.fl_container))
                }

                override fun onDenied(permissions: MutableList<String>?) {
                    next()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * The isFinishing check means that if more than one continuing callback arrives, MainActivity
     * is started only once.
     */
    private fun next() {
        if (!isFinishing) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    /**
     * Returning true consumes Back and Home key events, so those keys do not close the splash
     * while the ad runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK,
            KeyEvent.KEYCODE_HOME -> true
            else -> super.onKeyDown(keyCode, event)
        }
    }

}
