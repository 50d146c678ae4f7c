/*
 * Shows wallpapers of the type named in the intent's wallpaper_type extra in a three-column grid,
 * and opens a preview when one is tapped. initData fetches the list on a main-thread coroutine
 * scope, replaces the shared wallpapers list and refreshes the adapter, which reads that same list
 * for its count and binding. The scope is cancelled in onDestroy, so a pending request stops with
 * the activity.
 */
package com.app.wallpaper.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrevio.xzfsdf.wosods.BaseActivity
import com.fh.wallpaper.moe.R
import com.prisanex.app.activity.WallpaperPreviewActivity
import com.prisanex.app.activity.bean.WallPaperBean
import common.core.utils.ToastHelper
import common.core.utils.TopBarStyler
import common.image.core.ImageLoader
import common.network.api.ApiFactory
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class WallpaperListActivity : BaseActivity() {
    private val scope = MainScope()
    private val wallpapers = mutableListOf<WallPaperBean>()
    private val adapter = WallpaperAdapter()

    override fun getLayoutId(): Int = R.layout.activity_wallpaper_list

    override fun initView(savedInstanceState: Bundle?) {
        TopBarStyler.fitTitleBar(this, findViewById(R.id.rl_list_top))
        TopBarStyler.setStatusBarDark(this, true)
        findViewById<TextView>(R.id.tv_list_title).text = intent.getStringExtra("wallpaper_type")
        findViewById<TextView>(R.id.tv_list_back).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.rv_wallpaper)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = adapter
    }

    override fun initData() {
        // Without a type the list is never requested and stays empty, and the title shows nothing.
        val type = intent.getStringExtra("wallpaper_type") ?: return
        scope.launch {
            try {
                val response = ApiFactory(1).createService().getWallpaperList(type)
                // Only code 200 with non-null data replaces the items. Anything else toasts the
                // server's msg, or an empty text when msg is null.
                if (response.code == 200 && response.data != null) {
                    wallpapers.clear()
                    wallpapers.addAll(response.data)
                    adapter.notifyDataSetChanged()
                } else {
                    ToastHelper.show(response.msg ?: "")
                }
            } catch (e: Exception) {
                // Any exception thrown by the request, such as no connection, ends here and shows
                // a network-error toast.
                ToastHelper.show("网络连接异常！")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    private inner class WallpaperAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_wallpaper, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val bean = wallpapers[position]
            // Each cell loads its image, centre-cropped, into the item's ImageView.
            ImageLoader.getInstance().load(bean.url).centerCrop().into(holder.itemView.findViewById<ImageView>(R.id.iv_wallpaper))
            holder.itemView.setOnClickListener { WallpaperPreviewActivity.launch(this@WallpaperListActivity, bean) }
        }

        override fun getItemCount() = wallpapers.size
    }
}
