/*
 * Drives the wallpaper screens end to end under Robolectric against a local ApiStubServer. Before
 * any activity is built, setUp starts the server and writes its address into SettingsStore, so the
 * screens' requests reach it and every expected URL can be rebuilt from the port. Tests click
 * views, then check the intents started, the toasts, the files saved and the shadowed
 * WallpaperManager. Server responses land outside the test's own steps, so waitFor keeps draining
 * the main looper and polling a condition until it holds. RefusingWallpaperManager is installed
 * for one test only, so that setting the wallpaper throws there.
 */
package com.app.wallpaper

import android.Manifest
import android.app.WallpaperManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.ui.feedback.FeedbackActivity
import com.app.wallpaper.home.WallpaperListActivity
import com.app.wallpaper.setting.SettingActivity
import com.evrevio.xzfsdf.MORESHAF
import com.fh.wallpaper.moe.R
import com.fh.wallpaper.moe.ui.splash.SplashActivity
import com.prisanex.app.activity.WallpaperPreviewActivity
import com.prisanex.app.activity.bean.WallPaperBean
import common.core.utils.SettingsStore
import common.download.core.DownloadHelper
import common.network.server.ApiStubServer
import common.web.ui.launcher.WebPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWallpaperManager
import java.io.File
import java.io.IOException

@Implements(WallpaperManager::class)
class RefusingWallpaperManager : ShadowWallpaperManager() {
    @Implementation
    override fun setBitmap(fullImage: Bitmap?, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int =
        throw IOException("refused")
}

@RunWith(RobolectricTestRunner::class)
class WallpaperJobsTest {
    /**
     * A new server per test, because JUnit makes a fresh instance of the class for each test
     * method.
     */
    private val server = ApiStubServer()
    /**
     * Stays 0 until setUp stores the port the server reports.
     */
    private var port = 0

    @Before
    fun setUp() {
        // The returned port is kept because the base URL and every expected image and protocol URL
        // are built from it.
        port = server.start(0)
        // The trailing slash lets relative paths such as image/ and protocol/ join onto the base.
        // This must be written before any activity reads it.
        SettingsStore.putString("api_base_url", "http://127.0.0.1:$port/")
    }

    @After
    fun tearDown() {
        // The server is stopped before Koin, and stop() runs again here even in the test that
        // already stopped it.
        server.stop()
        stopKoin()
    }

    /**
     * Polls for up to 5000 ms. Each pass drains the main looper so that callbacks posted from
     * background work run, then checks done, then sleeps 20 ms. At that pace the condition is
     * checked roughly 250 times before the AssertionError, which names what was awaited.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Idling after the click runs any work the listener posted, before the caller asserts.
     */
    private fun click(activity: android.app.Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun homeTabOpensEachCategorySettingsAndFilingPage() {
        val main = Robolectric.buildActivity(MORESHAF::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Maps each home tile to the category text that the list screen must receive as its
        // "wallpaper_type" extra.
        val tiles = mapOf(R.id.iv_city to "城市风光", R.id.iv_pet to "可爱萌宠", R.id.iv_eye to "舒适护眼",
            R.id.iv_food to "美食", R.id.iv_scenery to "风景")
        for ((id, type) in tiles) {
            click(main, id)
            // nextStartedActivity removes the intent it returns, so each pass sees only the intent
            // from its own click.
            val next = shadowOf(main).nextStartedActivity
            assertEquals(WallpaperListActivity::class.java.name, next.component!!.className)
            assertEquals(type, next.getStringExtra("wallpaper_type"))
        }
        click(main, R.id.iv_wallpaper_setting)
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The filing link opens WebPageActivity with a fixed url and title extra instead of a
        // list.
        click(main, R.id.tv_home_bah)
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, web.component!!.className)
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", web.getStringExtra("url"))
        assertEquals("ICP/IP地址/域名信息备案管理系统", web.getStringExtra("title"))
    }

    @Test
    fun wallpaperListShowsTheCategoryFromTheServerAndTapOpensPreview() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WallpaperListActivity::class.java)
            .putExtra("wallpaper_type", "可爱萌宠")
        val list = Robolectric.buildActivity(WallpaperListActivity::class.java, intent).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rv_wallpaper)
        assertEquals("可爱萌宠", list.findViewById<TextView>(R.id.tv_list_title).text)
        // The stub server answers this category with two items. The adapter only fills once the
        // response has been posted to the main looper.
        waitFor("the list") { rv.adapter!!.itemCount == 2 }
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind its rows, so a view
        // holder exists for position 1.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        val item = rv.findViewHolderForAdapterPosition(1)!!.itemView
        // The tap waits for the row's image to finish loading into a BitmapDrawable.
        waitFor("the image") { item.findViewById<ImageView>(R.id.iv_wallpaper).drawable is BitmapDrawable }
        item.performClick()
        val preview = shadowOf(list).nextStartedActivity
        assertEquals(WallpaperPreviewActivity::class.java.name, preview.component!!.className)
        // Position 1 is the second item, whose image the stub serves as 1_1.png.
        val url = "http://127.0.0.1:$port/image/1_1.png"
        assertEquals(url, WallpaperPreviewActivity.currentWallpaperBean!!.url)
        // The process was gone while the preview was in the background: Android starts it again from its intent.
        WallpaperPreviewActivity.currentWallpaperBean = null
        Robolectric.buildActivity(WallpaperPreviewActivity::class.java, preview).setup()
        // The same URL after the static was cleared shows the preview rebuilt its bean from the
        // intent.
        assertEquals(url, WallpaperPreviewActivity.currentWallpaperBean!!.url)
    }

    @Test
    fun wallpaperListToastsWhenTheServerIsDown() {
        // Stopping the server before the list is built makes its request fail at once.
        server.stop()
        val intent = Intent(RuntimeEnvironment.getApplication(), WallpaperListActivity::class.java)
            .putExtra("wallpaper_type", "美食")
        val list = Robolectric.buildActivity(WallpaperListActivity::class.java, intent).setup().get()
        waitFor("the toast") { toast() == "网络连接异常！" }
        // On failure the adapter stays empty and no error rows are added.
        assertEquals(0, list.findViewById<RecyclerView>(R.id.rv_wallpaper).adapter!!.itemCount)
    }

    /**
     * The preview is built without an intent here, so the static bean must be set first for it to
     * know its image.
     */
    private fun openPreview(image: String): WallpaperPreviewActivity {
        WallpaperPreviewActivity.currentWallpaperBean = WallPaperBean("http://127.0.0.1:$port/image/$image.png")
        return Robolectric.buildActivity(WallpaperPreviewActivity::class.java).setup().get()
    }

    @Test
    fun previewDownloadsSavesThenSetsTheWallpaper() {
        val preview = openPreview("0_0")
        waitFor("the image") { preview.findViewById<ImageView>(R.id.iv_photo).drawable is BitmapDrawable }
        // Setting before the image is downloaded is refused with a toast and no wallpaper call.
        click(preview, R.id.tv_set)
        assertEquals("请下载后再来设置哦", toast())

        // Storage permissions are granted before the download click, so the save into the public
        // pictures directory can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(preview, R.id.ll_tv_download)
        waitFor("the download") { toast() == "保存成功" }
        // On success the progress text stays at 100% and the download button is hidden.
        assertEquals("100%", preview.findViewById<TextView>(R.id.tv_load_percent).text.toString())
        assertEquals(View.GONE, preview.findViewById<View>(R.id.ll_tv_download).visibility)
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        assertTrue(pictures.listFiles()!!.isNotEmpty())

        // After the download, the same button opens the ll_set panel instead of toasting.
        preview.findViewById<View>(R.id.tv_set).performClick()
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.ll_set).visibility)
        // Back is consumed while the panel is up. The activity finishes only after the wallpaper
        // call completes and the success toast shows.
        assertTrue(preview.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        waitFor("the wallpaper") { preview.isFinishing }
        assertEquals("设置成功", toast())
        val manager = WallpaperManager.getInstance(preview)
        // The shadow manager keeps the system-screen bitmap it was given, so a non-null value
        // proves setBitmap ran.
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM))
    }

    @Test
    fun previewWithoutNetworkToastsAndStartsNoDownload() {
        val preview = openPreview("2_1")
        val connectivity = preview.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network is what the preview treats as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        click(preview, R.id.ll_tv_download)
        assertEquals("网络连接异常！", toast())
        assertEquals(View.GONE, preview.findViewById<View>(R.id.ll_download).visibility)
        // Nothing was cached under the image URL, so no download started.
        assertFalse(DownloadHelper.isDownloaded("http://127.0.0.1:$port/image/2_1.png"))
    }

    @Test
    @Config(shadows = [RefusingWallpaperManager::class])
    fun aRefusedWallpaperToastsFailureAndUnlocksTheScreen() {
        val url = "http://127.0.0.1:$port/image/3_0.png"
        // Writing a small PNG where DownloadHelper keeps the URL's file makes the image count as
        // downloaded. The set button therefore goes straight to the refused wallpaper call.
        File(DownloadHelper.getLocalPath(url)).apply { parentFile!!.mkdirs(); writeBytes(ApiStubServer.png(0, 4, 4)) }
        val preview = openPreview("3_0")
        click(preview, R.id.tv_set)
        waitFor("the failure") { toast() == "设置失败" }
        // After the failure the activity stays open and ll_back is enabled again.
        assertFalse(preview.isFinishing)
        assertTrue(preview.findViewById<View>(R.id.ll_back).isEnabled)
    }

    @Test
    fun settingsOpenFeedbackAndTheAgreementsSplashStored() {
        // The settings rows read agreement URLs that the splash fetches into SettingsStore, so the
        // splash must run and finish storing first.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor("the agreements") { SettingsStore.contains("detailed_list_agreement") }
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(settings, R.id.tv_feedback)
        assertEquals(FeedbackActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // Maps each settings row to the protocol number in its URL: 1 privacy, 2 user agreement, 7
        // SDK list, 8 detailed list.
        val rows = mapOf(R.id.tv_privacy to 1, R.id.tv_user_agreement to 2, R.id.tv_sdk_list to 7, R.id.tv_detailed_list to 8)
        // Keeps the intent from the last row (protocol 8), which the web page is then built from.
        var last: Intent? = null
        for ((id, type) in rows) {
            click(settings, id)
            last = shadowOf(settings).nextStartedActivity
            assertEquals(WebPageActivity::class.java.name, last.component!!.className)
            assertEquals("http://127.0.0.1:$port/protocol/$type.html", last.getStringExtra("url"))
        }
        val web = Robolectric.buildActivity(WebPageActivity::class.java, last).setup().get()
        assertEquals("个人信息收集清单", web.findViewById<TextView>(R.id.tv_web_title).text)
        assertEquals("http://127.0.0.1:$port/protocol/8.html", shadowOf(web.findViewById<WebView>(R.id.wv_page)).lastLoadedUrl)
    }

    @Test
    fun feedbackSendsTheFormToTheServerAndToastsItsAnswer() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Picking rb_gz recolours it as checked and rb_jy as unchecked.
        click(feedback, R.id.rb_gz)
        val checked = feedback.getColor(R.color.feedback_checked)
        assertEquals(checked, feedback.findViewById<TextView>(R.id.rb_gz).currentTextColor)
        assertEquals(feedback.getColor(R.color.feedback_unchecked), feedback.findViewById<TextView>(R.id.rb_jy).currentTextColor)
        // The surrounding spaces must be trimmed before sending, as the content check below shows.
        feedback.findViewById<EditText>(R.id.et_idea).setText("  希望多些风景壁纸  ")
        feedback.findViewById<EditText>(R.id.et_phone).setText("13800138000")
        click(feedback, R.id.tv_commit)
        waitFor("the answer") { feedback.isFinishing }
        assertEquals("反馈成功，感谢您的支持", toast())
        // single() fails when the server recorded no request or more than one.
        val sent = server.feedback.single()
        // The JSON is checked by substrings. The deviceId value varies, so only its key is
        // checked. feedbackType 3 is what rb_gz sends.
        for (part in listOf("\"appSource\":\"mhbz\"", "\"appVersion\":\"1.0.0\"", "\"content\":\"希望多些风景壁纸\"",
                "\"contactInformation\":\"13800138000\"", "\"feedbackType\":3", "\"deviceId\":")) {
            assertTrue(sent, sent.contains(part))
        }
    }

    @Test
    fun feedbackRejectsBadFormsAndCopiesTheQqNumber() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val idea = feedback.findViewById<EditText>(R.id.et_idea)
        val phone = feedback.findViewById<EditText>(R.id.et_phone)
        // A seven-digit phone number fails the phone check before the content is looked at.
        idea.setText("好")
        phone.setText("1380013")
        click(feedback, R.id.tv_commit)
        assertEquals("请输入正确的手机号码", toast())
        // Content made only of spaces counts as empty.
        idea.setText("   ")
        phone.setText("13800138000")
        click(feedback, R.id.tv_commit)
        assertEquals("反馈内容或者联系人不能为空", toast())
        // The length limit is enforced while typing, so the toast comes from setText alone,
        // without a click.
        idea.setText("字".repeat(200))
        assertEquals("已达到最大输入限制", toast())
        assertFalse(feedback.isFinishing)
        // None of the rejected forms reached the server.
        assertTrue(server.feedback.isEmpty())

        // The contact button opens a dialog whose copy button puts the number on the clipboard.
        click(feedback, R.id.tv_lxkf)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_copy_qq).performClick()
        val clipboard = feedback.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", toast())
    }
}
