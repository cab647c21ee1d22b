/*
 * Lets the user drop images from a list of paths passed in under key_preview_paths, then hands the
 * remainder back. The paths are shown in a four-column PreDelAdapter grid. Saving removes the
 * checked paths and returns the rest with RESULT_OK under the same key. The back button finishes
 * without setting a result.
 */
package com.peltator.gif.predel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import com.tordavia.basekit.statusbar.ImmersionBar
import com.tordavia.basekit.utils.ToastUtils
import com.umeng.analytics.MobclickAgent
import com.peltator.gif.R
import kotlinx.android.synthetic.main.activity_preview_del.*
import java.util.ArrayList

class PreviewDelActivity : AppCompatActivity() {
    private lateinit var mAdapter: PreDelAdapter
    private val mList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_del)
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorPrimaryDark)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false, 0.2f)
                .init()
        val strings = intent.getStringArrayListExtra("key_preview_paths")
        mList.addAll(strings)
        mAdapter = PreDelAdapter(mList)
        rv_preview_del.run {
            layoutManager = GridLayoutManager(this@PreviewDelActivity, 4)
            adapter = mAdapter
            addItemDecoration(GridDecoration(10, 10))
        }
        btn_save.setOnClickListener {
            val selectedItem = mAdapter.getSelectedItem()
            // Saving goes through only when at least two entries are left unselected. With 5
            // paths, selecting 4 is refused because 4 >= 4, while selecting 3 passes.
            if (selectedItem.size >= mList.size - 1) {
                ToastUtils.showShort("请至少保留两张图片")
                return@setOnClickListener
            }
            // removeAll drops every entry equal to a selected path, so any duplicates of that path
            // go with it.
            mList.removeAll(selectedItem)
            val intent = Intent()
            intent.putStringArrayListExtra("key_preview_paths", mList)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        btn_back.setOnClickListener {
            finish()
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

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this)
                .destroy()
    }
}
