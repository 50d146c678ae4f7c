/*
 * Lets the user choose how a schedule item repeats and returns the choice as an activity result.
 * start records the incoming mode twice in companion state, once as the original and once as the
 * working selection, along with the date used for the weekly label. The radio group updates the
 * working selection, and confirm returns it under "repeatSettingState" after runAfterAd. Back and
 * cancel close at once when nothing changed; otherwise they open an AdDialog first.
 */
package com.evrevio.xzfsdf.gkdlss

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.fh.wallpaper.moe.R
import com.evrevio.xzfsdf.wosods.BaseActivity

import java.util.Timer

import common.core.utils.ClickHelper
import common.core.utils.TopBarStyler
import core.ad.common.runAfterAd
import app.dialog.AdDialog
import app.schedule.alarm.DateUtil

class MORESHBA : BaseActivity() {


 override fun onBackPressed() {
  // If the selection is unchanged, the screen closes with no result set. A changed selection goes
  // through the dialog, whose action also finishes without returning the new mode.
  if (originalRepeatMode == selectedRepeatMode) {
   finish()
  } else {
   showExitDialog()
  }
 }


 companion object RepeatLauncher {
  // Date parts used to build the weekly repeat label
  private var year = 0
  private var month = 0
  /**
   * Holds 0 for no repeat, 1 for daily and 2 for weekly. Because it lives in the companion, it
   * persists across launches until start resets it.
   */
  private var selectedRepeatMode = 0
  private var day = 0
  private var originalRepeatMode = 0

  fun start(
      activity: Activity,
      requestCode: Int,
      repeatMode: Int,
      year: Int,
      month: Int,
      day: Int
  ) {
   // Both fields start equal, so back and cancel close directly until the user picks a different
   // option.
   originalRepeatMode = repeatMode
   selectedRepeatMode = repeatMode
   RepeatLauncher.year = year
   RepeatLauncher.month = month
   RepeatLauncher.day = day
   activity.startActivityForResult(
    Intent(activity, MORESHBA::class.java),
    requestCode
   )
  }
 }

 private var timer: Timer? = null
 private var exitDialog: AdDialog? = null
 override fun initData() {
 }


 override fun getLayoutId(): Int {
  return R.layout.activity_repeat_setting
 }
 override fun onPause() {
  super.onPause()
  timer?.cancel()
  timer = null
 }

 override fun onResume() {
  super.onResume()
  ensureTimer()
 }

 fun ensureTimer() {
  if (timer == null) {
   timer = Timer()
  }
 }

 @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
 override fun initView(savedInstanceState: Bundle?) {
  TopBarStyler.fitTitleBar(this, findViewById(R.id.rl_repeat_setting_top))
  TopBarStyler.setStatusBarDark(this, true)
  findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
   if (originalRepeatMode == selectedRepeatMode) {
    finish()
   } else {
    showExitDialog()
   }
  }
  ClickHelper.setOnClick(
      findViewById(R.id.tv_right_title),
      object : ClickHelper.OnClickCallback {
       override fun onClick() {
        this@MORESHBA.runAfterAd {
         val intent = Intent()
         intent.putExtra("repeatSettingState", selectedRepeatMode)
         setResult(RESULT_OK, intent)
         finish()
        }
       }

      })
  // The listener is attached before the initial check below. Checking the starting button
  // therefore also runs it, which writes the same mode and label again.
  findViewById<RadioGroup>(R.id.schedule_repeat_radio_all).setOnCheckedChangeListener { _, checkedId ->
   when (checkedId) {
    R.id.schedule_repeat_radio_one -> {
     selectedRepeatMode = 0
     findViewById<TextView>(R.id.repeat_setting_checked).text = "不重复"
    }

    R.id.schedule_repeat_radio_two -> {
     selectedRepeatMode = 1
     findViewById<TextView>(R.id.repeat_setting_checked).text = "每天"
    }

    R.id.schedule_repeat_radio_three -> {
     selectedRepeatMode = 2
     // The weekly label joins "每" with the weekday name that DateUtil.getWeekdayName computes from
     // the year, month and day passed to start.
     findViewById<TextView>(R.id.repeat_setting_checked).text =
      "每" + DateUtil.getWeekdayName(year, month, day)
    }
   }
  }

  // Restores the radio buttons and label from the current selection. Any mode other than 0, 1 or 2
  // checks no button and leaves the label as laid out.
  when (selectedRepeatMode) {
   1 -> {
    findViewById<RadioButton>(R.id.schedule_repeat_radio_two).setSelected(true)
    findViewById<RadioButton>(R.id.schedule_repeat_radio_two).setChecked(true)
    findViewById<TextView>(R.id.repeat_setting_checked).text = "每天"
   }

   2 -> {
    findViewById<RadioButton>(R.id.schedule_repeat_radio_three).setSelected(true)
    findViewById<RadioButton>(R.id.schedule_repeat_radio_three).setChecked(true)
    findViewById<TextView>(R.id.repeat_setting_checked).text =
     "每" + DateUtil.getWeekdayName(year, month, day)
   }

   0 -> {
    findViewById<RadioButton>(R.id.schedule_repeat_radio_one).setSelected(true)
    findViewById<RadioButton>(R.id.schedule_repeat_radio_one).setChecked(true)
    findViewById<TextView>(R.id.repeat_setting_checked).text = "不重复"
   }
  }
 }

 fun showExitDialog() {
  // Each call builds a new AdDialog and replaces the stored reference. The dialog's onAction
  // finishes the screen without setting a result.
  exitDialog = AdDialog(this)
  exitDialog?.callback = object : AdDialog.ActionCallback {
   override fun onAction() {
    finish()
   }
  }
  exitDialog?.show()
 }

}
