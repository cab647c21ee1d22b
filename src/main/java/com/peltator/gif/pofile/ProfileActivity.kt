/*
 * Shows the GIF files in the app's gif folder on external storage as a four-column grid, newest
 * first. A tap opens ShareActivity and a long press offers deletion. An RxJava stream scans the
 * folder on an IO thread and hands each matching path to the main thread, where it is appended to
 * mList and pushed to the adapter. mList is shared by the observer, the click handlers and the
 * delete dialog, so a grid position is an index into it.
 */
package com.peltator.gif.pofile

import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.ImageView
import com.tordavia.basekit.router.Router
import com.tordavia.basekit.statusbar.ImmersionBar
import com.tordavia.basekit.utils.LogUtils
import com.umeng.analytics.MobclickAgent
import com.peltator.gif.R
import com.peltator.gif.predel.GridDecoration
import com.peltator.gif.share.ShareActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_profile.*
import java.io.File
import java.util.ArrayList
import java.util.Arrays

class ProfileActivity : AppCompatActivity() {
    private lateinit var mAdapter: ProfileAdapter
    private var mList = ArrayList<String>()
    private val mCompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorPrimaryDark)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false, 0.2f)
                .init()

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }

        // The adapter gets mList itself, and later setNewData calls pass the same list back, so
        // mList indexes and grid positions stay aligned.
        mAdapter = ProfileAdapter(mList)
        mAdapter.bindToRecyclerView(rv_profile)
        // A tap opens ShareActivity with that cell's path and a flag of 1 under
        // key_share_gif_is_origin.
        mAdapter.setOnItemClickListener { _, _, position ->
            Router.newIntent(this)
                    .to(ShareActivity::class.java)
                    .putInt("key_share_gif_is_origin", 1)
                    .putString("key_share_path", mList[position])
                    .launch()
        }
        mAdapter.setOnItemLongClickListener { _, _, position ->
            showAlert(position)
            true
        }
        rv_profile.layoutManager = GridLayoutManager(this, 4)
        rv_profile.addItemDecoration(GridDecoration(10, 10))
        val observer = object : DisposableObserver<String>() {
            // Runs on the main thread once per GIF path, and each call refreshes the whole
            // adapter, so ten files mean ten setNewData calls.
            override fun onNext(absPath: String) {
                mList.add(absPath)
                mAdapter.setNewData(mList)
                emptyView.visibility = if (mList.size == 0) View.VISIBLE else View.GONE
            }

            override fun onComplete() {
            }

            override fun onError(e: Throwable) {
                LogUtils.i("出错啦" + e.message)
            }

        }
        // subscribeOn runs this block on an IO thread, and the final observeOn moves every
        // emission to the UI thread. A missing, unlistable or empty folder completes with no
        // onNext, so the grid and emptyView are left as they were.
        Observable.create<String> {
            val list = orderByDate(Environment.getExternalStorageDirectory().toString() + "/peltator/gifmaster/gif/")
            if (list == null || list.isEmpty()) {
                it.onComplete()
            } else {
                list.forEach { file ->
                    if (file.isFile) {
                        // The extension is taken from the last dot in the full path and compared
                        // case-insensitively, so /x/a.GIF matches and a file whose path has no dot
                        // is skipped.
                        val dot = file.path.lastIndexOf(".")
                        if (dot > 0) {
                            val next = file.path.substring(dot)
                            if (next.toLowerCase() == ".gif") {
                                it.onNext(file.absolutePath)
                            }
                        }
                    }
                }
                it.onComplete()
            }
        }.observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        mCompositeDisposable.add(observer)
    }


    /**
     * Returns the folder's entries newest first, or null when the folder is missing, cannot be
     * listed or is empty.
     */
    private fun orderByDate(filePath: String): MutableList<File>? {
        val file = File(filePath)
        if (!file.exists() || file.listFiles() == null) {
            return null
        }
        val fs = file.listFiles()
        if (fs.size == 0) {
            return null
        }
        // Sorts ascending by lastModified, using only the sign of the Long difference so no Int
        // conversion can overflow.
        Arrays.sort(fs) { o1, o2 ->
            val diff = o1.lastModified() - o2.lastModified()
            when {
                diff > 0 -> 1
                diff == 0L -> 0
                else -> -1//如果 if 中修改为 返回-1 同时此处修改为返回 1  排序就会是递减  
            }
        }
        // Reading the array backwards gives descending order: modification times 100, 300, 200
        // sort to 100, 200, 300 and come back as 300, 200, 100.
        return (fs.size - 1 downTo 0)
                .map { fs[it] }
                .toMutableList()
    }

    private fun showAlert(position: Int) {
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.dialog_del_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_btn_ok)) { dialog, _ ->
                    dialog.dismiss()
                    val file = File(mList[position])
                    // The entry leaves mList only if the file existed and its delete succeeded;
                    // otherwise the dialog closes and the grid is unchanged.
                    if (file.exists()) {
                        if (file.delete()) {
                            mList.removeAt(position)
                            mAdapter.setNewData(mList)
                            emptyView.visibility = if (mList.size == 0) View.VISIBLE else View.GONE
                        }
                    }
                }
                .setNegativeButton(getString(R.string.dialog_btn_cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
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
        // Disposes the scan observer so no onNext reaches this activity after it is destroyed.
        mCompositeDisposable.clear()
    }
}
