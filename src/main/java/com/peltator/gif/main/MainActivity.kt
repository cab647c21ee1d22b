/*
 * Main menu screen whose buttons hand each action to MainPresenter, which the base activity
 * creates from the CreatePresenter annotation. The activity is also the MainView the presenter
 * talks back to, and it forwards every activity result to the presenter, which matches it against
 * the request codes passed here.
 */
package com.peltator.gif.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpAppCompatActivity
import com.tordavia.basekit.statusbar.ImmersionBar
import com.tordavia.basekit.utils.ProgressDialogUtil
import com.umeng.analytics.MobclickAgent
import com.peltator.gif.R
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The main screen: record a video, turn a video or photos into a GIF, settings and the saved GIFs.
 */
@CreatePresenter(MainPresenter::class)
class MainActivity : MvpAppCompatActivity<MainView, MainPresenter>(), MainView {

    // Gives the presenter this screen as an Activity through the MainView interface.
    override val activity: Activity?
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorPrimaryDark)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false, 0.2f)
                .init()

        // These numbers are request codes; onActivityResult hands them back to the presenter, so
        // each action needs its own value to tell the results apart.
        btn_record.setOnClickListener { mvpPresenter.startToRecordGif(222) }
        btn_video.setOnClickListener { mvpPresenter.startConvertVideoToGif(111) }
        btn_photo.setOnClickListener { mvpPresenter.startConvertPhotoToGif(123) }
        btn_settings.setOnClickListener { mvpPresenter.startSettings() }
        btn_profile.setOnClickListener { mvpPresenter.startProfile() }
        // fl_native_ad is the container the presenter fills with a native ad once the layout
        // exists.
        mvpPresenter.loadNativeAd(fl_native_ad)
    }

    // Shows or updates one shared progress dialog; during a conversion it is called again with new
    // text for each progress step.
    override fun showProgress(msg: String) {
        ProgressDialogUtil.showProgress(this, msg)
    }

    override fun dismissProgress() {
        ProgressDialogUtil.dismiss()
    }

    // Results come back here because the pickers are started from this activity; they are passed
    // on to the presenter unchanged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mvpPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    // Releases the status bar styling set up in onCreate; the base class detaches the presenter in
    // its own onDestroy.
    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
    }
}
