/*
 * Subclasses supply a layout id and override only the hooks they need. initView runs after
 * setContentView, so views can be looked up there. Permission results are passed to
 * Permissions.onResult, which runs the block saved for that request code.
 */
package com.evrevio.xzfsdf.wosods

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import common.core.utils.Permissions

/**
 * Base activity: sets the layout, then runs initView, initData and initListener in that order.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initData() {}

    open fun initListener() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        initData()
        initListener()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Permissions.onResult(requestCode, grantResults)
    }
}
