/*
 * Hosts GeneralPreferenceFragment in the fl container under a status bar styled by ImmersionBar,
 * and closes when btn_close is tapped. The resume and pause steps are reported to MobclickAgent.
 */
package com.peltator.gif.set

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import com.tordavia.basekit.statusbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.peltator.gif.R

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        ImmersionBar.with(this)
                .statusBarColor(R.color.colorPrimaryDark)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false, 0.2f)
                .init()
        // Uses the platform fragmentManager because the fragment extends
        // android.preference.PreferenceFragment, not a support fragment. Using replace rather than
        // add keeps a single fragment in the container.
        fragmentManager.beginTransaction()
                .replace(R.id.fl, GeneralPreferenceFragment()).commit()

        findViewById<ImageView>(R.id.btn_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ImmersionBar setup made in onCreate.
        ImmersionBar.with(this).destroy()
    }
}
