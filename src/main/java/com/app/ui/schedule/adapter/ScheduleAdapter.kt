/*
 * Flattens date groups into one list of headers and schedules, so RecyclerView sees a single
 * sequence. Each position's item decides both its view type and how it is bound.
 */
package com.app.ui.schedule.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.schedule.core.app.model.Schedule
import app.schedule.core.data.model.ScheduleGroup
import com.fh.wallpaper.moe.R

/**
 * Each group shows as its date header followed by one row per schedule (time and message).
 */
class ScheduleAdapter : RecyclerView.Adapter<ScheduleAdapter.Holder>() {

    // A String is a date header, a Schedule is a row.
    private val items = ArrayList<Any>()

    @SuppressLint("NotifyDataSetChanged")
    fun setGroups(groups: List<ScheduleGroup>) {
        // Rebuilds the whole list. For example, groups (A, [s1, s2]) and (B, [s3]) become A, s1,
        // s2, B, s3.
        items.clear()
        for (group in groups) {
            items.add(group.date)
            items.addAll(group.schedules)
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The layout id doubles as the view type, and onCreateViewHolder inflates it directly.
        return if (items[position] is String) R.layout.item_schedule_date else R.layout.item_schedule
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        if (item is Schedule) {
            holder.itemView.findViewById<TextView>(R.id.tv_schedule_time).text = item.time
            holder.itemView.findViewById<TextView>(R.id.tv_schedule_message).text = item.message
        } else {
            // The cast holds because setGroups adds only date strings and schedules.
            holder.itemView.findViewById<TextView>(R.id.tv_schedule_date).text = item as String
        }
    }

    override fun getItemCount(): Int = items.size

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
