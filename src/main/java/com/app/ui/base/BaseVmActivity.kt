/*
 * Builds the view model through createViewModel before the base onCreate runs, then calls
 * observeViewModel, so both steps can already use viewModel.
 */
package com.app.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.evrevio.xzfsdf.wosods.BaseActivity

abstract class BaseVmActivity<VM : ViewModel> : BaseActivity() {
    lateinit var viewModel: VM

    abstract fun createViewModel(): VM

    open fun observeViewModel() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = createViewModel()
        super.onCreate(savedInstanceState)
        observeViewModel()
    }
}
