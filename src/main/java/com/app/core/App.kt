package com.app.core

import android.app.Application
import android.content.Context
import app.di.modules.appModules
import com.umeng.analytics.MobclickAgent
import common.core.utils.SettingsStore
import core.ad.common.BannerAdLoader
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        startKoin {
            androidContext(this@App)
            modules(appModules)
        }
        // Later launches skip the privacy dialog, so the SDKs start here once consent is stored.
        if (SettingsStore.getBoolean("privacy_agreed")) {
            initSdk()
        }
    }

    /** Starts what the privacy consent guards. */
    fun initSdk() {
        MobclickAgent.init(this)
        BannerAdLoader.init(this)
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getContext(): Context = instance
    }
}
