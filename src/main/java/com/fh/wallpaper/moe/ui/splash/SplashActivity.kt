/*
 * Runs the splash screen: it first stores the agreement URLs, then asks for privacy consent, then
 * plays a Lottie animation and opens MainActivity after a delay. The URLs are either fixed values
 * for one channel or values fetched in the background from the protocol list. Consent is stored
 * once, so later launches go straight to the animation. The shared handler carries the delayed
 * navigation, and onDestroy clears it so navigation cannot run after the activity is gone.
 */
package com.fh.wallpaper.moe.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.app.core.App
import com.fh.wallpaper.moe.R
import com.evrevio.xzfsdf.MORESHAF as MainActivity
import com.evrevio.xzfsdf.wosods.BaseActivity
import common.core.utils.SettingsStore
import common.core.utils.AppChannel
import common.ui.view.widget.dialog.privacy.PrivacyDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {
    /**
     * Created with the constructing thread's looper, so the delayed runnable runs on that thread.
     */
    val handler = Handler()
    
    /**
     * Reads pendingTarget when it runs, not when it is posted.
     */
    val delayedNavigate = java.lang.Runnable {
        startMainActivity(pendingTarget)
    }

    var pendingTarget: Int = 0

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message on this handler, including
        // delayedNavigate.
        handler.removeCallbacksAndMessages(null)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed so the user cannot leave during the dialog or the animation; other keys
        // get default handling.
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            // Consume the event and do nothing
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    fun startMainActivity(to: Int) {
        // Sent through the application context before MainActivity starts; only receivers
        // registered for this exact action string get it.
        App.getContext().sendBroadcast(Intent("clearactivity_action"))
        val intent = Intent(this@SplashActivity, MainActivity::class.java)
        // If MainActivity is already in the task, the activities above it are finished and it is
        // brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        // Finishing the splash keeps Back in MainActivity from returning here.
        finish()

    }

    fun checkPrivacyAndStart() {
        if (SettingsStore.getBoolean("privacy_agreed")) {
            startSplashAnimation()
        } else {
            PrivacyDialog.show(
                this,
                object : PrivacyDialog.Callback {
                    override fun onAccepted() {
                        // Stored before the SDK starts, so the next launch takes the first branch.
                        SettingsStore.putBoolean("privacy_agreed", true)
                        // 同意后初始化 SDK
                        (App.getContext() as App).initSdk()
                        startSplashAnimation()
                    }

                    override fun onPrivacyRejected() {
                        // Rejecting closes the splash without starting the animation or
                        // navigating.
                        finish()
                    }
                }
            )
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Runs first, so the channel branch has stored its fixed URLs before the dialog appears;
        // the network branch may still be running.
        fetchAgreementUrls()
        checkPrivacyAndStart()
    }

    fun startSplashAnimation() {
        // 启动启动页动画，并设置定时跳转
        findViewCached<LottieAnimationView>(R.id.ll_ani).visibility = View.VISIBLE
        findViewCached<LottieAnimationView>(R.id.ll_ani).playAnimation()
        // The 3000 ms delay counts from the start of the animation.
        handler.postDelayed(delayedNavigate, 3000)
    }

    fun fetchAgreementUrls() {
        // For this channel, fixed URLs are written and the method returns without a network call.
        if (AppChannel.getChannel(this) == "baidu") {
            SettingsStore.putString(
                "privacy_agreement",
                "https://h5.example/protocol-config/privacy.html"
            )
            SettingsStore.putString(
                "user_agreement",
                "https://h5.example/protocol-config/user.html"
            )
            SettingsStore.putString(
                "sdk_list_agreement",
                "https://h5.example/protocol-config/sdk-list.html"
            )
            SettingsStore.putString(
                "detailed_list_agreement",
                "https://h5.example/protocol-config/detailed-list.html"
            )
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = common.network.api.ApiFactory(1).createService().getProtocolList()

                // Only code 200 with non-null data writes anything. Types 1, 2, 7 and 8 map to the
                // four keys, other types are ignored, and null items are skipped. A later item
                // with the same type overwrites an earlier one. For example, items of types 2 and
                // 7 update only the user and SDK-list keys. Any exception leaves the stored values
                // unchanged.
                if (response.code == 200 && response.data != null) {
                    response.data.forEach { item ->
                        if (item?.protocolType == 1) {
                            SettingsStore.putString("privacy_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 2) {
                            SettingsStore.putString("user_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 7) {
                            SettingsStore.putString("sdk_list_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 8) {
                            SettingsStore.putString("detailed_list_agreement", item.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun initData() {
    }

    // 启动页布局
    override fun getLayoutId(): Int = R.layout.activity_splash
    /**
     * A null result is not kept, because getOrPut treats a stored null as missing and calls
     * findViewById again.
     */
    val viewCache = mutableMapOf<Int, View?>()

    /**
     * Requesting the wrong T fails with a ClassCastException at the caller, not here.
     */
    fun <T : View> findViewCached(id: Int): T {
        @Suppress("UNCHECKED_CAST")
        return viewCache.getOrPut(id) { findViewById<T>(id) } as T
    }


}
