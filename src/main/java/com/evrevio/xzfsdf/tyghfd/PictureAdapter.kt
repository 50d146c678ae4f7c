/*
 * Binds each PictureItem's drawable into a grid cell, with a check-mark image whose state comes
 * from a map keyed by adapter position. The owning dialog records a pick with setChecked or wipes
 * all picks with clearChecked. It then has to notify the adapter, because rows only pick up the
 * new state when convert runs again.
 */
package com.evrevio.xzfsdf.tyghfd

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fh.wallpaper.moe.R

class PictureAdapter : BaseQuickAdapter<PictureItem, BaseViewHolder>(R.layout.wallpaper_item_picture) {
    /**
     * Keys are adapter positions, not image ids, so a mark belongs to a slot in the list rather
     * than to a picture.
     */
    private val checkedStates = mutableMapOf<Int, Boolean>()

    override fun convert(holder: BaseViewHolder, item: PictureItem) {
        holder.setImageResource(R.id.imv_notebook_picture, item.imageId)
        // An empty map means nothing is picked, so every row gets the unchecked image.
        if (checkedStates.isEmpty()) {
            holder.setImageResource(R.id.cb_select_notebook_picture, R.drawable.wallpaper_pic_uncheck)
        } else {
            for ((position,b) in checkedStates) {
                // The outcome depends only on this holder's own position. For example, with
                // {3=true} row 3 shows checked and every other row unchecked, and with {3=false}
                // row 3 is unchecked too.
                if (checkedStates.containsKey(holder.adapterPosition)) {
                    val isChecked = checkedStates[holder.adapterPosition]!!
                    if (isChecked) {
                        holder.setImageResource(
                            R.id.cb_select_notebook_picture,
                            R.drawable.wallpaper_pic_checked
                        )
                    } else {
                        holder.setImageResource(
                            R.id.cb_select_notebook_picture,
                            R.drawable.wallpaper_pic_uncheck
                        )
                    }
                } else {
                    holder.setImageResource(
                        R.id.cb_select_notebook_picture,
                        R.drawable.wallpaper_pic_uncheck
                    )
                }
            }
        }
    }

    fun setChecked(position: Int, isChecked: Boolean) {
        checkedStates[position] = isChecked
    }

    fun clearChecked(){
        checkedStates.clear()
    }
}
