/*
 * Lets the user pick which reminder options apply to a schedule entry and hands the choice back to
 * the calling screen. A caller passes its list through start, which stores it in a companion field
 * shared by every instance. initData then checks one box per stored type, and the save action
 * rewrites that same list from the boxes and returns it as the result. Box 1 and boxes 2 to 9
 * exclude each other, and unchecking any of boxes 2 to 9 by hand falls back to box 1 when none of
 * them is left checked. Box 9 opens a picker whose unit and value are kept in two fields until
 * save, while back and cancel go through an exit dialog that closes without setting a result.
 */
package com.evrevio.xzfsdf.gkdlss

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import app.extension.common.showWaitDialog
import app.dialog.AdDialog
import app.dialog.CustomTimeDialog
import app.schedule.core.reminder.model.ReminderSetting
import common.core.utils.ClickHelper
import common.core.utils.TopBarStyler
import com.fh.wallpaper.moe.R
import com.evrevio.xzfsdf.wosods.BaseActivity
import java.io.Serializable
import java.util.Timer

class MORESHAZ : BaseActivity() {
    companion object {
        /**
         * Kept in the companion so start can hand the caller's list to the new instance without an
         * intent extra. It is the very object the caller passed, so saving clears and refills the
         * caller's own list, and it stays set after this screen finishes until the next start
         * call.
         */
        private var reminderSettings: MutableList<ReminderSetting>? = null

        /**
         * Call this rather than launching the screen directly, or it shows whatever list the last
         * start stored. A null list makes initData check box 1 and makes save return no result;
         * the outcome reaches the caller's onActivityResult under requestCode.
         */
        fun start(activity: Activity, requestCode: Int, list: MutableList<ReminderSetting>?) {
            reminderSettings = list
            val intent = Intent(activity, MORESHAZ::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var timePickerDialog: CustomTimeDialog? = null
    private var exitDialog: AdDialog? = null
    private var timer: Timer? = null
    /**
     * Defaults for the custom option (type 9) until the picker or initData sets them.
     */
    private var customValue = 1
    private var customUnit = 1
    /**
     * Back does not close the screen at once; it goes through the same exit dialog as the cancel
     * button.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onPause() {
        super.onPause()
        if (timer != null) {
            timer!!.cancel()
        }
        timer = null
    }

    override fun onResume() {
        super.onResume()
        startTimer()
    }

    private fun startTimer() {
        if (timer == null) {
            timer = Timer()
        }
    }

    /**
     * Runs after a hand tap unchecks one of boxes 2 to 9, so clearing the last of them still
     * leaves box 1 chosen. Checking box 1 here also fires its listener, which has no press guard,
     * and that listener clears boxes 2 to 9, which are already clear.
     */
    private fun checkDefaultOptionIfEmpty() {
        if (!findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked && !findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked &&
            !findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked &&
            !findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked &&
            !findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked &&
            !findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked &&
            !findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked &&
            !findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked
        ) {
            findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = true
        }
    }

    /**
     * Rebuilds the shared list in box order 1 to 9, adding one ReminderSetting per checked box
     * with the box number as its type and a fixed second value. When the list is null every add is
     * skipped. Example: boxes 3 and 9 checked with customValue 2 and customUnit 1 give
     * [ReminderSetting(3, 5), ReminderSetting(9, 2, 1)].
     */
    private fun buildReminderSettings() {
        reminderSettings?.clear()
        if (findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked) {
            reminderSettings?.add(ReminderSetting(1, -1))
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked) {
            reminderSettings?.add(
                ReminderSetting(
                    2,
                    0
                )
            )
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked) {
            reminderSettings?.add(
                ReminderSetting(
                    3,
                    5
                )
            )
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked) {
            reminderSettings?.add(
                ReminderSetting(
                    4,
                    10
                )
            )
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked) {
            reminderSettings?.add(
                ReminderSetting(
                    5,
                    30
                )
            )
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked) {
            reminderSettings?.add(
                ReminderSetting(
                    6,
                    60
                )
            )
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked) {
            // 24 * 60 evaluates to 1440.
            reminderSettings?.add(
                ReminderSetting(
                    7,
                    24 * 60
                )
            )
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked) {
            // 24 * 60 * 3 evaluates to 4320.
            reminderSettings?.add(
                ReminderSetting(
                    8,
                    24 * 60 * 3
                )
            )
        }
        if (findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked) {
            // Only the custom option carries a third value, taken from the last picker result or
            // from what initData loaded.
            reminderSettings?.add(
                ReminderSetting(
                    9,
                    customValue, customUnit
                )
            )
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        TopBarStyler.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_reminder_top))
        TopBarStyler.setStatusBarDark(this, true)
        val tvTip = findViewById<TextView>(R.id.reminder_setting_tip)
        // The tip is a fixed Chinese sentence with app_name inserted twice, so it follows the app
        // name resource, but the sentence itself is not taken from resources.
        tvTip.setText(
            "提示：只有当您开启了" + resources.getString(R.string.app_name) + "的系统通知，并且将" + resources.getString(
                R.string.app_name
            ) + "加入了360手机助手、手机管家等管理软件的通知白名单，您才能收到日程提醒"
        )
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener{
            showExitDialog()
        }
        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_right_title), object :
            ClickHelper.OnClickCallback {
            override fun onClick() {
                // Saves the checked options and returns them to the caller
                this@MORESHAZ.showWaitDialog {
                    buildReminderSettings()
                    // A result is set only when the rebuilt list has entries; otherwise finish
                    // still runs and the caller receives the default canceled result code.
                    if (reminderSettings != null && reminderSettings?.size!! > 0) {
                        val result = Intent()
                        result.putExtra(
                            "remindSettingList",
                            reminderSettings as Serializable
                        )
                        setResult(RESULT_OK, result)
                    }
                    finish()
                }
            }
        })
        // Box 1 is exclusive: checking it clears boxes 2 to 9. This listener has no press guard,
        // so it also acts when code checks box 1, as in checkDefaultOptionIfEmpty and initData.
        findViewById<CheckBox>(R.id.reminder_setting_state1).setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = false
                }
            })
        // Boxes 2 to 9 share one rule. A hand tap that checks a box clears box 1, and a tap that
        // unchecks it falls back to box 1 if no other box from 2 to 9 is left. The isPressed check
        // makes changes made by code, such as box 1 clearing this box, return early, so the
        // listeners don't set each other off.
        findViewById<CheckBox>(R.id.reminder_setting_state2).setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed) {
                    return@OnCheckedChangeListener
                }
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultOptionIfEmpty()
                }
            })
        findViewById<CheckBox>(R.id.reminder_setting_state3).setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed) {
                    return@OnCheckedChangeListener
                }
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultOptionIfEmpty()
                }
            })
        findViewById<CheckBox>(R.id.reminder_setting_state4).setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed) {
                    return@OnCheckedChangeListener
                }
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultOptionIfEmpty()
                }
            })
        findViewById<CheckBox>(R.id.reminder_setting_state5).setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed) {
                    return@OnCheckedChangeListener
                }
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultOptionIfEmpty()
                }
            })
        findViewById<CheckBox>(R.id.reminder_setting_state6).setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed) {
                    return@OnCheckedChangeListener
                }
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultOptionIfEmpty()
                }
            })
        findViewById<CheckBox>(R.id.reminder_setting_state7).setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed) {
                    return@OnCheckedChangeListener
                }
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultOptionIfEmpty()
                }
            })
        findViewById<CheckBox>(R.id.reminder_setting_state8).setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed) {
                    return@OnCheckedChangeListener
                }
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultOptionIfEmpty()
                }
            })
        findViewById<CheckBox>(R.id.reminder_setting_state9).setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed) {
                    return@OnCheckedChangeListener
                }
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultOptionIfEmpty()
                }
            })
        // A tap on box 9 always opens the picker, seeded with the current unit and value. The box
        // is forced checked first because the tap's own toggle, applied before this click listener
        // runs, may have unchecked it; only the picker's cancel unchecks it.
        findViewById<CheckBox>(R.id.reminder_setting_state9).setOnClickListener {
            findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = true
            // The dialog takes the unit before the value, the reverse of the order used for
            // ReminderSetting in buildReminderSettings.
            timePickerDialog = CustomTimeDialog(this, customUnit, customValue)
            timePickerDialog?.callback = object : CustomTimeDialog.PickerCallback {
                override fun cancel() {
                    findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = false
                }

                // The picked values take effect only on save, when buildReminderSettings reads
                // them.
                override fun setValue(unit: Int, value: Int) {
                    findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = true
                    customValue = value
                    customUnit = unit
                }
            }
            timePickerDialog?.show()
        }
    }

    /**
     * A new AdDialog is made on each call. Its action finishes the screen without calling
     * setResult, so the shared list stays as it was and the caller gets a canceled result.
     */
    private fun showExitDialog() {
        exitDialog = AdDialog(this)
        exitDialog?.callback = object : AdDialog.ActionCallback {
            override fun onAction() {
                this@MORESHAZ.finish()
            }
        }
        exitDialog?.show()
    }

    override fun getLayoutId(): Int {
        // layout resource of this screen
        return R.layout.activity_reminder_setting
    }

    /**
     * Restores the boxes from the shared list. A null or empty list falls back to box 1; otherwise
     * each entry checks the box matching its type, and types outside 1 to 9 are skipped. Example:
     * entries of type 2 and of type 9 with amount 15 and unit 2 check boxes 2 and 9 and set
     * customValue 15 and customUnit 2.
     */
    override fun initData() {
        if (reminderSettings == null || reminderSettings?.size!! <= 0) {
            findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = true
            return
        }
        var i = 0
        val size = reminderSettings?.size
        while (i < size!!) {
            if (reminderSettings?.get(i)?.type == 1) {
                findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = true
            } else if (reminderSettings?.get(i)?.type == 2) {
                findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked = true
            } else if (reminderSettings?.get(i)!!.type == 3) {
                findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked = true
            } else if (reminderSettings?.get(i)!!.type == 4) {
                findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked = true
            } else if (reminderSettings?.get(i)!!.type == 5) {
                findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked = true
            } else if (reminderSettings?.get(i)!!.type == 6) {
                findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked = true
            } else if (reminderSettings?.get(i)!!.type == 7) {
                findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked = true
            } else if (reminderSettings?.get(i)!!.type == 8) {
                findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked = true
            } else if (reminderSettings?.get(i)!!.type == 9) {
                findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = true
                // If several type 9 entries exist, the values of the last one win.
                customValue = reminderSettings?.get(i)!!.amount
                customUnit = reminderSettings?.get(i)!!.unit
            }
            i++
        }
    }
}
