package com.evrevio.xzfsdf.wosods

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base fragment: inflates the layout, runs initViews, initData and initListener once the view
 * exists, and lazyLoad once, at the first resume.
 */
abstract class BaseFragment : Fragment() {
    private var loaded = false

    abstract fun getLayoutId(): Int

    open fun initViews() {}

    open fun initData() {}

    open fun initListener() {}

    open fun lazyLoad() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initData()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            loaded = true
            lazyLoad()
        }
    }
}
