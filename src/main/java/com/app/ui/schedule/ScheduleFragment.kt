/*
 * Lists the saved schedules grouped by date in a vertical RecyclerView, or shows an empty-state
 * panel when there are none. Each resume and each lazy load reloads the schedules from
 * ScheduleRepository, sorts them by their parsed date and passes the groups to ScheduleAdapter. A
 * tap on the top-right icon or on the empty panel opens the schedule editor inside a runAfterAd
 * block. The fragment listens on EventBus from initViews until onDestroy: an "addSchedule" string
 * re-arms alarms, and a reminder event may show ScheduleRemindDialog.
 */
package com.app.ui.schedule

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrevio.xzfsdf.wosods.BaseFragment
import com.app.ui.schedule.adapter.ScheduleAdapter
import com.fh.wallpaper.moe.R
import java.text.SimpleDateFormat
import java.util.Timer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import core.ad.common.runAfterAd
import common.core.utils.SettingsStore
import common.core.utils.ClickHelper
import common.core.utils.TopBarStyler
import app.dialog.ScheduleRemindDialog
import app.schedule.alarm.AlarmScheduler
import app.schedule.core.data.repository.ScheduleRepository
import app.schedule.core.data.model.ReminderEvent
import app.schedule.core.data.model.ScheduleGroup
import app.schedule.core.app.model.Schedule
import com.evrevio.xzfsdf.gkdlss.MORESHAT as ScheduleEditActivity

class ScheduleFragment : BaseFragment() {

    /**
     * Passed to the editor from the top-right icon; nothing in this class changes it from 0.
     */
    private var scheduleCount: Int = 0
    private var adapter: ScheduleAdapter? = null
    private var schedules = ArrayList<Schedule>()
    private var timer: Timer? = null
    /**
     * Used only by the sort comparator, so a schedule date that does not match this pattern makes
     * parse throw a ParseException.
     */
    @SuppressLint("SimpleDateFormat")
    val dateFormat = SimpleDateFormat("yyyy年MM月dd日")

    override fun getLayoutId(): Int {
        return R.layout.activity_schedule_list
    }

    override fun initViews() {
        TopBarStyler.fitTitleBar(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_schedule_top))
        // This pairs with the unregister in onDestroy, so both onEvent handlers receive events
        // only between those two calls.
        EventBus.getDefault().register(this)
        requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        adapter = ScheduleAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).adapter = adapter
        ClickHelper.setOnClick(requireView().findViewById<ImageView>(R.id.tv_right_title), object : ClickHelper.OnClickCallback{
            override fun onClick() {
                // The editor opens only while SettingsStore has no "schedule_title" key; otherwise
                // the tap does nothing.
                if (!SettingsStore.contains("schedule_title")) {
                    requireActivity().runAfterAd {
                        ScheduleEditActivity.start(requireActivity(), scheduleCount, AlarmScheduler.createDefaultSchedule())
                    }
                }
            }
        })
        ClickHelper.setOnClick(requireView().findViewById<LinearLayout>(R.id.ll_schedule_empty),object :ClickHelper.OnClickCallback{
            override fun onClick() {
                requireActivity().runAfterAd {
                    // The empty panel always passes 0 as the count.
                    ScheduleEditActivity.start(requireActivity(), 0, AlarmScheduler.createDefaultSchedule())
                }
            }
        })
    }

    private fun setAlarms() {
        // Reads a fresh list from the repository instead of the sorted field, so alarms are set
        // for every stored schedule.
        val schedules = ScheduleRepository.getSchedules()
        for (schedule in schedules) {
            AlarmScheduler.scheduleNextSchedule(schedule)
        }
    }

    // Groups the schedules by date, in the order each date first appears.
    private fun groupSchedules(schedules: ArrayList<Schedule>): List<ScheduleGroup> {
        val groups: MutableList<ScheduleGroup> = ArrayList()
        val dates: MutableList<String> = ArrayList()
        for (schedule in schedules) {
            dates.add(schedule.date)
        }
        // distinct keeps the first occurrence of each date, so groups follow the list order: dates
        // [A, B, A] give A:[s1, s3] and B:[s2]. Each group scans the whole list, so the cost is
        // groups times schedules.
        val uniqueDates = dates.distinct()
        for (date in uniqueDates) {
            groups.add(ScheduleGroup(date, ArrayList()))
        }
        for (group in groups) {
            for (schedule in schedules) {
                if (schedule.date == group.date) {
                    group.schedules.add(schedule)
                }
            }
        }
        return groups
    }

    override fun onResume() {
        super.onResume()
        refreshData()
        // A Timer is created only if none exists, and onPause cancels and clears it, so each
        // resume starts with a new one.
        initTimer()
        adBanner()
    }

    private fun adBanner(){
        // The key defaults to true and is set to false before runAfterAd, so the empty block runs
        // only on the first resume that finds the key missing or true.
        if (SettingsStore.getBoolean("isFirst3", true)){
            SettingsStore.put("isFirst3", false)
            requireActivity().runAfterAd {}
        }
    }

    override fun lazyLoad() {
        refreshData()
    }

    private fun refreshData() {
        updateView()
    }

    private fun initTimer() {
        if (timer == null) {
            timer = Timer()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: String) {
        // Alarms are not set while the host activity is finishing.
        if (message == "addSchedule" && !requireActivity().isFinishing) {
            setAlarms()
        }
    }


    // Shows the reminder dialog unless the schedule has a single group of type 1 or is expired.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReminderEvent) {
        if (event.action == "Schedule_remind" && !requireActivity().isFinishing) {
            val schedule =
                ScheduleRepository.findSchedule(event.scheduleId) ?: return
            // A schedule with exactly one reminder of type 1 shows nothing. A null reminders list
            // gives a null size, which is not 1, so it goes to the else branch.
            if (schedule.reminders?.size == 1 && schedule.reminders!![0].type == 1) {
            } else {
                if (schedule.isExpired) {
                    return
                }
                ScheduleRemindDialog(
                    requireActivity(),
                    schedule
                ).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    private fun updateView() {
        schedules = ScheduleRepository.getSchedules()
        if (schedules.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.GONE
            // Earlier dates sort first. Ties return 0, and sortWith is stable, so schedules with
            // the same date keep their repository order.
            schedules.sortWith { first, second ->
                val date1 = dateFormat.parse(first.date)
                val date2 = dateFormat.parse(
                    second.date
                )
                if (date1.after(date2)) 1 else if (date1.before(date2)) -1 else 0
            }
            // Sorting before grouping makes the groups appear in date order.
            adapter?.setGroups(groupSchedules(schedules))
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
