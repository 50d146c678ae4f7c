/*
 * Shows one wallpaper picked elsewhere, lets the user download it and then set it as the system
 * wallpaper. launch stores the bean in a companion field and also puts it in the intent, and
 * initView falls back to the intent copy. The enabled state of ll_back works as a busy flag: it is
 * cleared while a download or a wallpaper change runs, and while it is cleared the back key and
 * both action buttons do nothing. Downloads report through DownloadListener callbacks, while
 * setting the wallpaper runs on a worker thread and reports back through EventBus messages handled
 * in onEvent.
 */
package com.prisanex.app.activity

import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.fh.wallpaper.moe.R
import com.prisanex.app.activity.bean.WallPaperBean
import com.evrevio.xzfsdf.wosods.BaseActivity
import com.event.model.MessageEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import common.utils.core.log
import common.utils.core.ImageSaver
import common.core.utils.SettingsStore
import common.core.utils.ClickHelper
import common.core.utils.TopBarStyler
import common.core.utils.ToastHelper
import common.utils.core.NetworkUtils
import common.image.core.ImageLoader
import common.core.utils.Permissions
import core.ad.common.runAfterAd
import common.download.core.DownloadHelper
import common.download.core.DownloadListener
import common.download.core.DownloadTask

class WallpaperPreviewActivity : BaseActivity() {

    // 类对象
    companion object Launcher {
        // 全局变量
        internal var currentWallpaperBean: WallPaperBean? = null

        // 外部调用
        fun launch(context: Context, wallPaperBean: WallPaperBean) {
            // 传递数据
            currentWallpaperBean = wallPaperBean
            // 跳转数据
            context.startActivity(Intent(context, WallpaperPreviewActivity::class.java).putExtra("wallPaperBean", wallPaperBean))
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_wallpaper_preview
    }

    fun onBindViews() {}

    /**
     * Consumes the back key by returning true while ll_back is disabled, so the screen cannot be
     * left during a download or a wallpaper change. Other keys always pass through.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.findViewById<LinearLayout>(R.id.ll_back).isEnabled) return super.dispatchKeyEvent(event)
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so no MessageEvent reaches this activity after
        // it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    // 事件回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent) {
        // Messages come from the worker thread in setWallpaper, and ThreadMode.MAIN moves delivery
        // to the main thread so views can be touched. Both known messages release the busy flag
        // and hide the ll_set overlay, but only success closes the screen. Any other message on
        // the shared default bus is ignored.
        when (event.message) {
            "to_finish" -> {
                this.findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                this.findViewById<LinearLayout>(R.id.ll_set).visibility = View.GONE
                ToastHelper.show("设置成功")
                finish()
            }
            "to_error" -> {
                this.findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                this.findViewById<LinearLayout>(R.id.ll_set).visibility = View.GONE
                ToastHelper.show("设置失败")
            }
            else -> {}
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, not just the first one, so the flag is already true after any
        // earlier visit.
        SettingsStore.put("isFirst", true)
    }

    override fun initView(savedInstanceState: Bundle?) {
        TopBarStyler.fitTitleBar(this, this.findViewById<RelativeLayout>(R.id.rl_video_top))
        // Registering here, before either button can be tapped, makes sure the result of
        // setWallpaper is never posted before this activity listens.
        EventBus.getDefault().register(this)
        // A process started again has no bean left: the one launch put in the intent is taken.
        if (currentWallpaperBean == null) currentWallpaperBean = intent.getSerializableExtra("wallPaperBean") as WallPaperBean?
        SettingsStore.put("is_wall", true)
        this.findViewById<LinearLayout>(R.id.ll_back).setOnClickListener { v -> onBackClicked(v) }
        // The image is loaded only when a bean with a url exists. updateDownloadVisibility below
        // still dereferences currentWallpaperBean with !!, and throws if it is null.
        if (currentWallpaperBean != null && currentWallpaperBean!!.url != null) {

            val request = ImageLoader.getInstance().load(currentWallpaperBean!!.url)
            request.centerCrop()
            request.noCache()
            request.into(this.findViewById<ImageView>(R.id.iv_photo))

        }
        // Starts the download flow. The early return keeps a second tap from starting another
        // download while the busy flag is cleared.
        ClickHelper.setOnClick(findViewById<LinearLayout>(R.id.ll_tv_download), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                if (!this@WallpaperPreviewActivity.findViewById<LinearLayout>(R.id.ll_back).isEnabled) return
                requestSetWallpaper()
            }
        })
        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_set), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                if (!this@WallpaperPreviewActivity.findViewById<LinearLayout>(R.id.ll_back).isEnabled) return
                // The wallpaper is only applied after runAfterAd calls back.
                this@WallpaperPreviewActivity.runAfterAd { setWallpaper() }
            }
        })
        // Runs after the buttons are wired, so a wallpaper already on disk shows no download
        // button from the start.
        updateDownloadVisibility()
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * The download button is shown only while DownloadHelper does not yet have this url on disk.
     */
    private fun updateDownloadVisibility() {
        if (DownloadHelper.isDownloaded(currentWallpaperBean!!.url)) {
            this.findViewById<LinearLayout>(R.id.ll_tv_download).visibility = View.GONE
        } else {
            this.findViewById<LinearLayout>(R.id.ll_tv_download).visibility = View.VISIBLE
        }
    }

    /**
     * Returns early with a toast if the file already exists. Otherwise the listener callbacks may
     * arrive off the main thread, so every view change is posted with runOnUiThread.
     */
    private fun startDownload() {
        if (DownloadHelper.isDownloaded(currentWallpaperBean!!.url)) {
            ToastHelper.show("已下载")
            return
        }
        DownloadHelper.startDownload(currentWallpaperBean!!.url, object : DownloadListener {
            override fun onAlreadyDownload() {
                log("download onAlreadyDownload")
            }

            override fun onPrepare(task: DownloadTask?) {
                log("download onPrepare")
            }

            // Sets the busy flag and shows the ll_download progress overlay.
            override fun onStart(task: DownloadTask?) {
                log("download onStart")
                runOnUiThread {
                    this@WallpaperPreviewActivity.findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    this@WallpaperPreviewActivity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                }
            }

            override fun onDownloading(task: DownloadTask?) {
                log("download onDownloading")
                runOnUiThread {
                    this@WallpaperPreviewActivity.findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    // The float progress is truncated, so 42.7 is shown as "42%".
                    this@WallpaperPreviewActivity.findViewById<TextView>(R.id.tv_load_percent).text = "${task?.progress?.toInt()}%"
                }
            }

            // Pause, error and cancel all undo onStart the same way: the busy flag is released and
            // the overlay is hidden.
            override fun onPause(task: DownloadTask?) {
                log("download onPause")
                runOnUiThread {
                    this@WallpaperPreviewActivity.findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    this@WallpaperPreviewActivity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onError(task: DownloadTask?, errorCode: Int) {
                log("download onError")
                runOnUiThread {

                    // The network toast appears only when no connection is available; other errors
                    // end silently.
                    if (!NetworkUtils.isNetworkAvailable()) Toast.makeText(this@WallpaperPreviewActivity, "网络连接异常！", Toast.LENGTH_LONG).show()

                    this@WallpaperPreviewActivity.findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    this@WallpaperPreviewActivity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onCancel(task: DownloadTask?) {
                log("download onCancel")
                runOnUiThread {
                    this@WallpaperPreviewActivity.findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    this@WallpaperPreviewActivity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onCompleted(task: DownloadTask?) {
                log("download onCompleted")
                runOnUiThread {
                    this@WallpaperPreviewActivity.findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    this@WallpaperPreviewActivity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    val bitmap = BitmapFactory.decodeFile(DownloadHelper.getLocalPath(currentWallpaperBean!!.url))
                    val filePath = ImageSaver.save(bitmap, this@WallpaperPreviewActivity)
                    this@WallpaperPreviewActivity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath")))
                    ToastHelper.show( "保存成功")

                    // The url now counts as downloaded, so this hides the download button.
                    updateDownloadVisibility()

                }
            }
        })

    }

    @SuppressLint("CheckResult")
    private fun requestSetWallpaper() {
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(this@WallpaperPreviewActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }
        Permissions.request(this@WallpaperPreviewActivity, 1, *Permissions.storage()) {
            this@WallpaperPreviewActivity.runAfterAd { startDownload() }
        }
    }

    /**
     * Works only on a file that is already downloaded; otherwise it just asks the user to download
     * first.
     */
    private fun setWallpaper() {
        if (DownloadHelper.isDownloaded(currentWallpaperBean!!.url)) {
            val wallpaperManager = WallpaperManager.getInstance(this)
            // The busy flag and the ll_set overlay are set on the main thread before the worker
            // starts. Only onEvent clears them again.
            this.findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
            this.findViewById<LinearLayout>(R.id.ll_set).visibility = View.VISIBLE

            // Decoding the bitmap and calling setBitmap happen off the main thread. Any exception,
            // including a failed decode, is posted as to_error, and success is posted as
            // to_finish.
            Thread {
                try {
                    // 设置壁纸
                    wallpaperManager.setBitmap(BitmapFactory.decodeFile(DownloadHelper.getLocalPath(currentWallpaperBean!!.url)))

                    // 发送通知
                    EventBus.getDefault().post(MessageEvent.getInstance("to_finish"))
                } catch (ignore: Exception) {
                    // 发送通知
                    EventBus.getDefault().post(MessageEvent.getInstance("to_error"))
                }
            }.start()
        } else {
            ToastHelper.show("请下载后再来设置哦")
        }

    }

}
