/*
 * Lets the user edit a remark and returns it to the caller as an activity result. Callers go
 * through start, which stores the text in a companion field before launching. initView reads that
 * field into the editor, and the confirm action returns the edited text under "remarkString" once
 * runAfterAd runs its block.
 */
package com.evrevio.xzfsdf.gkdlss

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.fh.wallpaper.moe.R
import com.evrevio.xzfsdf.wosods.BaseActivity

import java.util.Timer

import common.core.utils.ClickHelper
import common.core.utils.TopBarStyler
import core.ad.common.runAfterAd

class MORESHAY : BaseActivity() {
 private var timer: Timer? = null
 override fun initData() {
 }
 override fun getLayoutId(): Int {
  return R.layout.activity_remarks_setting
 }
 override fun onBackPressed() {
  super.onBackPressed()
  finish()
 }

 override fun onPause() {
  super.onPause()
  // The Timer is cancelled and its reference cleared so that onResume's ensureTimer builds a new
  // one, because a cancelled java.util.Timer cannot take new tasks.
  timer?.cancel()
  timer = null
 }

 override fun onResume() {
  super.onResume()
  ensureTimer()
 }

 @SuppressLint("SetTextI18n")
 override fun initView(savedInstanceState: Bundle?) {
  TopBarStyler.fitTitleBar(this, findViewById(R.id.remarks_setting_rl_top))
  TopBarStyler.setStatusBarDark(this, true)
  val editText = findViewById<EditText>(R.id.remarks_setting_edit_remarks)
  editText.setText(remarks)
  // The counter shows the current length over 30, so a 12-character remark reads "12/30".
  // afterTextChanged keeps the counter in step as the user types.
  findViewById<TextView>(R.id.remarks_setting_remarks_quantity).text = "${remarks.length}/30"
  findViewById<TextView>(R.id.remarks_setting_back).setOnClickListener { finish() }
  ClickHelper.setOnClick(
      findViewById(R.id.remarks_setting_right_title),
      object : ClickHelper.OnClickCallback {
       override fun onClick() {
        // setResult and finish run only inside the runAfterAd block, so the caller receives
        // "remarkString" only when that block runs.
        this@MORESHAY.runAfterAd {
         val intent = Intent()
         intent.putExtra("remarkString", editText.text.toString())
         setResult(RESULT_OK, intent)
         finish()
        }
       }
      })
  editText.addTextChangedListener(object : TextWatcher {
   override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
   }

   override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
   }

   override fun afterTextChanged(s: Editable?) {
    findViewById<TextView>(R.id.remarks_setting_remarks_quantity).text = "${s?.length}/30"
   }
  })
 }

 fun ensureTimer() {
  if (timer == null) {
   timer = Timer()
  }
 }

 companion object RemarksLauncher {
  /**
   * This field is shared by every instance. start must set it before launching; otherwise initView
   * shows the text left by an earlier launch.
   */
  private var remarks = ""

  fun start(activity: Activity, requestCode: Int, remarks: String) {
   RemarksLauncher.remarks = remarks
   activity.startActivityForResult(
    Intent(activity, MORESHAY::class.java),
    requestCode
   )
  }

 }
}
