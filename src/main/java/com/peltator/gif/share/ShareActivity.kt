/*
 * Shows a finished GIF and lets the user send it through LocalShareHelper to the QQ, WX session or
 * Sina targets, or return to MainActivity. onCreate reads the file path and an origin flag from
 * intent extras. Every share handler wraps that same path in a FileProvider URI under the package
 * name plus ".provider". onResume reloads the GIF into iv_gif, asks JAdSDK for an interstitial and
 * fills the native ad block when a stream is returned. onResume and onPause both report to
 * MobclickAgent.
 */
package com.peltator.gif.share

import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.adesk.adsdk.JAdSDK
import com.adesk.adsdk.ui.ShapeImageView
import com.bumptech.glide.Glide
import com.tordavia.basekit.loader.ImageHelper
import com.tordavia.basekit.router.Router
import com.tordavia.basekit.statusbar.ImmersionBar
import com.tordavia.basekit.utils.LocalShareHelper
import com.tordavia.basekit.utils.UriUtils
import com.umeng.analytics.MobclickAgent
import com.peltator.gif.R
import com.peltator.gif.main.MainActivity
import java.io.File

class ShareActivity : AppCompatActivity() {
    /**
     * Holds an empty string until onCreate reads key_share_path. The GIF loader in onResume and
     * all three share buttons read this field.
     */
    private var path: String = ""
    /**
     * True only when the key_share_gif_is_origin extra equals 1. A missing extra defaults to 0 and
     * gives false.
     */
    private var isOrigin = false




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)

        ImmersionBar.with(this)
                .statusBarColor(R.color.colorPrimaryDark)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false, 0.2f)
                .init()
        path = intent.getStringExtra("key_share_path")
        isOrigin = intent.getIntExtra("key_share_gif_is_origin",0) == 1
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        val llToast = findViewById<LinearLayout>(R.id.ll_toast_local)
        // The ll_toast_local hint is visible only for a GIF that is not the origin one.
        llToast.visibility = if (isOrigin) View.GONE else View.VISIBLE

        findViewById<LinearLayout>(R.id.share_to_qq).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(this@ShareActivity,"op_share_to_qq")
                // UriUtils.getFileUri receives both the File and a content URI built for it, and
                // it picks which one LocalShareHelper gets.
                LocalShareHelper.getBuilder()
                        .from(this@ShareActivity)
                        .to(LocalShareHelper.TO_QQ)
                        .setFileType("image/gif")
                        .addImageUri(UriUtils.getFileUri(this@ShareActivity,File(path),FileProvider.getUriForFile(this@ShareActivity,
                                packageName + ".provider", File(path))))
                        .launch()
            }
        })

        findViewById<LinearLayout>(R.id.share_to_wxsession).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // This follows the same flow as QQ, with only the analytics event and the target
                // changed.
                MobclickAgent.onEvent(this@ShareActivity,"op_share_to_wx")
                LocalShareHelper.getBuilder()
                        .from(this@ShareActivity)
                        .to(LocalShareHelper.TO_WX_SESSION)
                        .setFileType("image/gif")
                        .addImageUri(UriUtils.getFileUri(this@ShareActivity,File(path),FileProvider.getUriForFile(this@ShareActivity,
                                packageName + ".provider", File(path))))
                        .launch()
            }
        })
        findViewById<LinearLayout>(R.id.share_to_sina).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // Same flow again, aimed at the Sina target.
                MobclickAgent.onEvent(this@ShareActivity,"op_share_to_sina")
                LocalShareHelper.getBuilder()
                        .from(this@ShareActivity)
                        .to(LocalShareHelper.TO_SINA)
                        .setFileType("image/gif")
                        .addImageUri(UriUtils.getFileUri(this@ShareActivity,File(path),FileProvider.getUriForFile(this@ShareActivity,
                                packageName + ".provider", File(path))))
                        .launch()
            }
        })

        findViewById<ImageView>(R.id.btn_home).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Router.newIntent(this@ShareActivity)
                        .to(MainActivity::class.java)
                        .launch()
                // Finishing after the launch takes this screen off the back stack, so Back from
                // MainActivity does not return here.
                finish()
            }
        })

        MobclickAgent.onEvent(this,"view_gif_result")
    }

    /**
     * This runs on every onResume. When JAdSDK returns no stream, the native_ad_share block is
     * left in whatever state it already has.
     */
    fun loadNativeAd() {
        val stream = JAdSDK.get().nativeHandler().loadAdStream(this)
        if (stream != null) {
            Log.i(stream.javaClass.simpleName,"stream")
            val nativeAdView: LinearLayout = findViewById(R.id.native_ad_share)
            nativeAdView.visibility = View.VISIBLE
            Glide.with(this@ShareActivity)
                    .load(stream.appLogo)
                    .into(findViewById<ShapeImageView>(R.id.native_ad_iv))
            // Only app ads relabel the action button. Other ads keep the label from the layout.
            if (stream.isApp) {
                val action: Button = findViewById(R.id.native_ad_action)
                action.text = "下载"
            }
            val title: TextView = findViewById(R.id.native_ad_title)
            title.text = stream.appTitle
            val content: TextView = findViewById(R.id.native_ad_content)
            content.text = stream.appDesc

            // handleShow and the later handleClick both receive the same native_ad_share
            // container.
            stream.handleShow(findViewById<LinearLayout>(R.id.native_ad_share))


            findViewById<LinearLayout>(R.id.native_ad_share).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    stream.handleClick(findViewById<LinearLayout>(R.id.native_ad_share))
                }
            })

        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)

        // Loading here rather than in onCreate reloads the GIF each time the screen comes back to
        // the front, for example after a share target app is closed.
        ImageHelper.getInstance().loadGif(findViewById<ImageView>(R.id.iv_gif),path,false)


        JAdSDK.get().interHandler().loadInterstitialAd(null)
        JAdSDK.get().interHandler().showInterstitialAd (false)

        loadNativeAd()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
    }

}
