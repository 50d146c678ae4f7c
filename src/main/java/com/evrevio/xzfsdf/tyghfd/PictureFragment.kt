/*
 * Wires the pick button in BaseFragment's initListener hook, which runs after the view exists.
 * Each tap builds a new PicturePickerDialog, gives it a pick callback and shows it. When a picture
 * is picked, its drawable goes into imv_picked_picture and the dialog is dismissed.
 */
package com.evrevio.xzfsdf.tyghfd

import android.view.View
import android.widget.ImageView
import com.evrevio.xzfsdf.wosods.BaseFragment
import com.fh.wallpaper.moe.R

/**
 * Picture tab: opens the picture picker and shows the picture picked.
 */
class PictureFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.wallpaper_fragment_picture

    override fun initListener() {
        requireView().findViewById<View>(R.id.tv_pick_picture).setOnClickListener {
            val dialog = PicturePickerDialog.create(requireContext())
            dialog.pickCallback = object : PicturePickerDialog.OnPickListener {
                override fun onPick(item: PictureItem) {
                    requireView().findViewById<ImageView>(R.id.imv_picked_picture).setImageResource(item.imageId)
                    dialog.dismiss()
                }
            }
            // If a fragment is still added under the "picture" tag, that fragment is shown again
            // instead of this new dialog.
            dialog.showAllowingStateLoss(childFragmentManager, "picture")
        }
    }
}
