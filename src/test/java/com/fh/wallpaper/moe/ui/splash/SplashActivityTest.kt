/*
 * Checks the splash screen's consent flow and its agreement URLs. On first launch a privacy dialog
 * asks for consent. Agreeing stores "privacy_agreed", starts the banner ad loader and plays the
 * animation, and the main activity opens after a fixed delay. Refusing finishes the splash with
 * nothing started. Once consent is stored, later launches skip the dialog and ignore back. The
 * four agreement URLs are fetched from the API server, or fixed ones are stored when the CHANNEL
 * metadata names a particular channel.
 */
package com.fh.wallpaper.moe.ui.splash

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView
import com.evrevio.xzfsdf.MORESHAF
import com.fh.wallpaper.moe.R
import common.core.utils.SettingsStore
import common.network.server.ApiStubServer
import core.ad.common.BannerAdLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * The nullable cast lets a launch that shows no dialog yield null instead of failing.
     */
    private fun privacyDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    @Test
    fun firstLaunchAgreeStoresConsentStartsSdkAndOpensMainAfterThreeSeconds() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = privacyDialog()!!
        assertTrue(dialog.isShowing)

        // The clock is read before agreeing, so the remaining wait is measured from the agreement.
        val start = android.os.SystemClock.uptimeMillis()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(SettingsStore.getBoolean("privacy_agreed"))
        assertTrue(BannerAdLoader.started)
        assertEquals(View.VISIBLE, activity.findViewById<LottieAnimationView>(R.id.ll_ani).visibility)
        // Idling also plays the animation, which moves the clock on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900 - (android.os.SystemClock.uptimeMillis() - start)))
        // At 2900 ms after agreeing nothing has started yet. Another 200 ms passes the 3000 ms
        // delay, and the main activity starts while the splash finishes.
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(MORESHAF::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun disagreeingClosesTheApp() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        privacyDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertFalse(SettingsStore.getBoolean("privacy_agreed"))
        // Four seconds is past the delay that would otherwise open the main activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun laterLaunchSkipsTheDialogAndBackDoesNothing() {
        SettingsStore.putBoolean("privacy_agreed", true)
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(privacyDialog())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_ani).visibility)
        // Back is consumed and does not finish the splash.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun agreementUrlsComeFromTheApiServer() {
        val server = ApiStubServer()
        val port = server.start(0)
        try {
            SettingsStore.putString("api_base_url", "http://127.0.0.1:$port/")
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            val deadline = System.currentTimeMillis() + 5000
            // Unlike waitFor in the other tests, this loop sleeps without idling the main looper.
            // It waits for the last key, and on timeout it falls through to the checks below.
            while (!SettingsStore.contains("detailed_list_agreement") && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
            }
            assertEquals("http://127.0.0.1:$port/protocol/1.html", SettingsStore.getString("privacy_agreement"))
            assertEquals("http://127.0.0.1:$port/protocol/2.html", SettingsStore.getString("user_agreement"))
            assertEquals("http://127.0.0.1:$port/protocol/7.html", SettingsStore.getString("sdk_list_agreement"))
            assertEquals("http://127.0.0.1:$port/protocol/8.html", SettingsStore.getString("detailed_list_agreement"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun baiduChannelStoresTheFixedUrls() {
        val app = RuntimeEnvironment.getApplication()
        // The CHANNEL metadata is set on the installed package before the splash reads it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("CHANNEL", "baidu")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // No server runs here and nothing is awaited, so these URLs must be stored during setup
        // itself.
        assertEquals("https://h5.example/protocol-config/privacy.html", SettingsStore.getString("privacy_agreement"))
        assertEquals("https://h5.example/protocol-config/detailed-list.html", SettingsStore.getString("detailed_list_agreement"))
    }
}
