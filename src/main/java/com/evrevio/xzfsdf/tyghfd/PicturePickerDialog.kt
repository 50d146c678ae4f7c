/*
 * Bottom dialog that lets the user pick one of eight built-in drawables from a two-column grid and
 * passes it to pickCallback on save. The pick is held three times: checkedPositions (position),
 * selectedIds (drawable id) and the adapter's own map. bindAdapter's click handler keeps these in
 * step and never lets them hold more than one entry. onResume rebuilds the adapter and re-applies
 * checkedPositions, so a pick survives pause and resume, while onCancel and onDestroy clear it.
 */
package com.evrevio.xzfsdf.tyghfd

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fh.wallpaper.moe.R

import common.core.utils.ClickHelper
import common.core.utils.ToastHelper

class PicturePickerDialog : DialogFragment() {
    /**
     * requireContext throws when the fragment is not attached, so this is only valid between
     * attach and detach.
     */
    private val mContext: Context get() = requireContext()
    interface OnPickListener {
        fun onPick(item: PictureItem)
    }

    private var picAdapter: PictureAdapter? = null

    /**
     * Assigned by the host; if it is still null, tapping save with a pick does nothing.
     */
    var pickCallback: OnPickListener? = null

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        checkedPositions.clear()
        selectedIds.clear()
    }

    private var checkedPositions = mutableMapOf<Int, Boolean>()
    private val selectedIds = mutableListOf<Int>()

    companion object {
        fun create(mContext: Context): PicturePickerDialog {
            val fragment = PicturePickerDialog()
            val bundle = Bundle()

            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Grid position n shows the n-th entry here, so position 5 maps to wallpp3; selectedIds stores
     * the drawable id, not the position.
     */
    private val items = arrayListOf(
        PictureItem(R.drawable.wallpp1),
        PictureItem(R.drawable.wallpp6),
        PictureItem(R.drawable.wallpp5),
        PictureItem(R.drawable.wallpp7),
        PictureItem(R.drawable.wallpp8),
        PictureItem(R.drawable.wallpp3),
        PictureItem(R.drawable.wallpp4),
        PictureItem(R.drawable.wallpp2),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog window is built.
        setStyle(STYLE_NO_TITLE, R.style.Wallpaper_BottomDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.wallpaper_dialog_picture, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        checkedPositions.clear()
        selectedIds.clear()
    }

    override fun onResume() {
        super.onResume()

        val window = dialog?.window
        val displayMetrics = activity!!.resources.displayMetrics
        val params = window!!.attributes
        // A multiplier of 1 gives the full screen width; the height wraps the grid.
        params.width = (displayMetrics.widthPixels * 1).toInt()
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        // The adapter is rebuilt on every resume and given back the pick held in checkedPositions.
        picAdapter = PictureAdapter()
        checkedPositions.forEach { (position, isChecked) -> picAdapter?.setChecked(position, isChecked) }
        // Marks the image as a child click target; without it, the listener set in bindAdapter is
        // never called.
        picAdapter?.addChildClickViewIds(R.id.imv_notebook_picture)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_notebook_picture)
        recyclerView.adapter = picAdapter
        recyclerView.layoutManager = GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false)

        // When the fragment is hidden, the grid stays empty and untappable until bindAdapter is
        // called.
        if (!isHidden) {
            bindAdapter()
        }

        ClickHelper.setOnClick(
            requireView().findViewById(R.id.rl_dismiss),
            object : ClickHelper.OnClickCallback {
                override fun onClick() {
                    dismiss()
                }
            }
        )
        ClickHelper.setOnClick(
            requireView().findViewById<TextView>(R.id.tv_notebook_picture_save),
            object : ClickHelper.OnClickCallback {
                override fun onClick() {
                    // Single choice: only the first id is sent. With nothing picked, a toast is
                    // shown instead, and the dialog is not dismissed in either case.
                    if (selectedIds.size > 0) {
                        pickCallback?.onPick(PictureItem(selectedIds[0]))
                    } else {
                        ToastHelper.show("请选择图片")
                    }
                }
            }
        )
    }

    fun bindAdapter() {
        picAdapter?.setList(items)
        picAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as PictureItem
            when (view.id) {
                R.id.imv_notebook_picture -> {
                    // Tapping the already checked tile clears all state and redraws only that row.
                    if (checkedPositions.containsKey(position)) {
                        checkedPositions.clear()
                        picAdapter!!.clearChecked()
                        selectedIds.clear()
                        adapter.notifyItemChanged(position)
                    } else {
                        // Picking a different tile resets and then records the new one. For
                        // example, going from position 2 to 5 leaves {5=true} and the id of
                        // wallpp3. A full refresh is needed because the old row must also lose its
                        // mark.
                        checkedPositions.clear()
                        picAdapter!!.clearChecked()
                        selectedIds.clear()
                        checkedPositions[position] = true
                        selectedIds.add(item.imageId)
                        picAdapter!!.setChecked(position, true)
                        adapter.notifyDataSetChanged()
                    }

                    // Save is enabled exactly while one picture is picked.
                    requireView().findViewById<TextView>(R.id.tv_notebook_picture_save)
                        .setEnabled(selectedIds.size > 0)
                }
            }
        }
    }

    // Shows the dialog with a state-loss-tolerant commit, reusing a fragment already added under the tag
    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        // Reflection marks the fragment as not dismissed and shown by itself. A missing or
        // inaccessible field is only printed, and the method still goes on to show the dialog;
        // other exceptions propagate.
        try {
            // 反射获取mDismissed字段对象
            val fieldDismiss = DialogFragment::class.java.getDeclaredField("mDismissed")
            fieldDismiss.isAccessible = true
            fieldDismiss.set(this, false)

        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        try {
            // 反射获取mShownByMe字段对象
            val fieldShown = DialogFragment::class.java.getDeclaredField("mShownByMe")
            fieldShown.isAccessible = true
            fieldShown.set(this, true)

        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        val ft = manager.beginTransaction()
        val prevFragment = manager.findFragmentByTag(tag)
        // If a fragment already sits under this tag, that one is shown and this instance is never
        // added.
        if (prevFragment != null) {
            ft.show(prevFragment)
        } else {
            ft.add(this, tag)
        }
        // Commits even after the host has saved its state, without throwing; such a transaction
        // can be lost if the host is later restored.
        ft.commitAllowingStateLoss()
    }
}
