/*
 * Robolectric tests drive the app's dialogs through real clicks and check what they show, what
 * they call back and whether they close. They cover the picture picker on the main activity's
 * picture tab, the ad dialog of MORESHAT, and the category, reminder, repeat, delete, custom time
 * and message dialogs, along with FirstFinder. Callbacks append strings to calls, so one assertion
 * checks both which callbacks ran and in what order. After a click the tests idle the main looper,
 * so posted work such as a dismissal or a fragment commit has run before they assert.
 */
package app.dialog

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.search.find.FirstFinder
import app.search.find.Source as ItemSource
import app.ui.main.category.bean.CategorySettingBean
import com.evrevio.xzfsdf.MORESHAF
import com.evrevio.xzfsdf.MessageDialog
import com.evrevio.xzfsdf.gkdlss.MORESHAT
import com.evrevio.xzfsdf.gkdlss.MORESHAZ
import com.evrevio.xzfsdf.tyghfd.PictureFragment
import com.evrevio.xzfsdf.tyghfd.PicturePickerDialog
import com.fh.wallpaper.moe.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DialogJobsTest {
    /**
     * Collects callback records in call order. JUnit builds a new test instance for each test
     * method, so this list starts empty in every test.
     */
    private val calls = mutableListOf<String>()

    @After
    fun tearDown() {
        // Koin keeps its context in a process-wide global, and stopping it after every test leaves
        // no context over from one test's application to the next.
        stopKoin()
    }

    /**
     * Runs every task queued on the main looper, so work posted by a click or a fragment
     * transaction is done before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A bare AppCompatActivity taken through create, start and resume, used only as the context
     * and window owner for dialogs that the tests build directly.
     */
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Clicks the view with this id inside the dialog, then idles so that a dismissal or callback
     * posted by the click has taken effect.
     */
    private fun Dialog.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * The resource id that Robolectric records for the drawable, so marks and pictures are
     * compared against R.drawable ids.
     */
    private fun resId(v: ImageView) = shadowOf(v.drawable).createdFromResId

    // Picture page: the PictureFragment tab of the main activity, its button, and the PicturePickerDialog it opens.
    private fun openPicker(main: MORESHAF): PicturePickerDialog {
        // Opening the picker commits a dialog fragment, which runs only once the looper idles.
        main.findViewById<View>(R.id.tv_pick_picture).performClick()
        idle()
        // The picker is shown through the child fragment manager of the PictureFragment page under
        // the tag "picture"; first throws if no such page is attached.
        val page = main.supportFragmentManager.fragments.first { it is PictureFragment }
        return page.childFragmentManager.findFragmentByTag("picture") as PicturePickerDialog
    }

    private fun PicturePickerDialog.row(at: Int): View {
        val recycler = requireView().findViewById<RecyclerView>(R.id.recycler_notebook_picture)
        // A RecyclerView binds rows only after measure and layout. The exact 600 by 4000 size lets
        // the rows read here fit and be bound; findViewHolderForAdapterPosition returns null for
        // an unbound position, and the !! would then fail the test.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 600, 4000)
        return recycler.findViewHolderForAdapterPosition(at)!!.itemView
    }

    /**
     * The check mark drawable of rows 0 through 7, laid out again on each read so it reflects the
     * latest tap.
     */
    private fun PicturePickerDialog.marks() = (0 until 8).map { resId(row(it).findViewById(R.id.cb_select_notebook_picture)) }

    /**
     * Taps the picture of one row and returns all eight marks as they stand afterwards.
     */
    private fun PicturePickerDialog.tapPicture(position: Int): List<Int> {
        row(position).findViewById<View>(R.id.imv_notebook_picture).performClick()
        return marks()
    }

    private fun mainOnPictureTab(): ActivityController<MORESHAF> {
        val main = Robolectric.buildActivity(MORESHAF::class.java).setup()
        // ll_two switches the main activity to its picture tab. The controller is returned so that
        // a test can also drive pause and resume.
        main.get().findViewById<View>(R.id.ll_two).performClick()
        idle()
        return main
    }

    @Test
    fun picturePageShowsThePicturePicked() {
        val controller = mainOnPictureTab()
        val main = controller.get()
        val picker = openPicker(main)
        // One tap picks row 1 and leaves the other seven unmarked, so only one picture is picked
        // at a time.
        val checked = picker.tapPicture(1)
        assertEquals(R.drawable.wallpaper_pic_checked, checked[1])
        assertEquals(7, checked.count { it == R.drawable.wallpaper_pic_uncheck })
        // A second tap on the same row clears it and leaves nothing picked; the third tap below
        // picks it again.
        assertTrue(picker.tapPicture(1).all { it == R.drawable.wallpaper_pic_uncheck })
        picker.tapPicture(1)
        // Back from the background, the picture picked is still shown picked.
        controller.pause().resume()
        assertEquals(R.drawable.wallpaper_pic_checked, picker.marks()[1])
        // Saving puts the picked picture, wallpp6 for row 1, into the page's image and removes the
        // picker.
        picker.requireView().findViewById<View>(R.id.tv_notebook_picture_save).performClick()
        idle()
        assertEquals(R.drawable.wallpp6, resId(main.findViewById(R.id.imv_picked_picture)))
        assertFalse(picker.isAdded)
    }

    @Test
    fun pictureSaveWithNonePickedToastsAndCancelDropsTheChoice() {
        val main = mainOnPictureTab().get()
        var picker = openPicker(main)
        // The pick made here must not survive the cancel below.
        picker.tapPicture(3)
        // Cancelling the dialog, as a back press or an outside tap would, removes the fragment
        // without saving.
        picker.requireDialog().cancel()
        idle()
        assertFalse(picker.isAdded)
        picker = openPicker(main)
        // With nothing picked in the reopened picker, save only shows a toast. The picker stays
        // added and the page's image stays empty.
        picker.requireView().findViewById<View>(R.id.tv_notebook_picture_save).performClick()
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        assertTrue(picker.isAdded)
        assertNull(main.findViewById<ImageView>(R.id.imv_picked_picture).drawable)
    }

    @Test
    fun pictureDialogComesBackWhenItsScreenIsRecreated() {
        // A bare host activity, so that the restore is checked apart from the main activity.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        PicturePickerDialog.create(host.get()).showAllowingStateLoss(host.get().supportFragmentManager, "picture")
        idle()
        // recreate destroys and rebuilds the activity. The fragment manager restores the dialog
        // fragment under its tag, which is where the assertion finds it added.
        host.recreate()
        idle()
        assertTrue(host.get().supportFragmentManager.findFragmentByTag("picture")!!.isAdded)
    }

    @Test
    fun adDialogFromTheAddScreenClosesOrFinishes() {
        val add = Robolectric.buildActivity(MORESHAT::class.java).setup().get()
        // Both closeIv and skipTv dismiss the dialog but keep the add screen open. tv_cancel opens
        // a new AdDialog on each pass.
        for (id in listOf(R.id.closeIv, R.id.skipTv)) {
            add.findViewById<View>(R.id.tv_cancel).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AdDialog
            dialog.click(id)
            assertFalse(dialog.isShowing)
            assertFalse(add.isFinishing)
        }
        // A back press opens the same kind of dialog, and didnotknow there both dismisses it and
        // finishes the screen.
        add.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AdDialog
        dialog.click(R.id.didnotknow)
        assertTrue(add.isFinishing)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun categoryDialogsStripSpacesAndSave() {
        // The existing two-character name fills the input, so the counter reads 2/10.
        val bean = CategorySettingBean("旅行")
        val edit = CategoryEditDialog(activity(), bean)
        edit.listener = object : CategoryEditDialog.ActionCallback {
            override fun onSave(categorySetting: CategorySettingBean) {
                calls += categorySetting.name
            }
        }
        edit.show()
        val input = edit.findViewById<EditText>(R.id.custom_category_input_nickname)
        assertEquals("旅行", input.text.toString())
        assertEquals("2/10", edit.findViewById<TextView>(R.id.custom_category_input_count).text.toString())
        // The inner space is removed as the text is set, so the stored text and the 2/10 count
        // both cover two characters.
        input.setText("出 差")
        assertEquals("出差", input.text.toString())
        assertEquals("2/10", edit.findViewById<TextView>(R.id.custom_category_input_count).text.toString())
        // Confirm writes the stripped name into the bean passed in, reports it through onSave and
        // closes.
        edit.click(R.id.custom_category_confirm)
        assertEquals("出差", bean.name)
        assertFalse(edit.isShowing)

        val custom = CustomCategoryDialog(activity())
        custom.listener = object : CustomCategoryDialog.OnSaveListener {
            override fun save(nickname: String) {
                calls += nickname
            }
        }
        custom.show()
        // CustomCategoryDialog strips spaces the same way and hands the name to save. calls then
        // holds both names in the order the two dialogs saved them.
        custom.findViewById<EditText>(R.id.custom_category_input_nickname).setText("宠 物")
        custom.click(R.id.custom_category_confirm)
        assertEquals(listOf("出差", "宠物"), calls)
        assertFalse(custom.isShowing)
    }

    @Test
    fun categoryDialogsRefuseAnEmptyName() {
        // A name of a single space is empty once stripped, so confirm shows a toast and leaves the
        // dialog open.
        val edit = CategoryEditDialog(activity(), CategorySettingBean(" "))
        edit.show()
        edit.click(R.id.custom_category_confirm)
        assertEquals("请输入类别", ShadowToast.getTextOfLatestToast())
        assertTrue(edit.isShowing)
        val custom = CustomCategoryDialog(activity())
        custom.show()
        custom.click(R.id.custom_category_confirm)
        // Two toasts in all means the empty CustomCategoryDialog showed one too; its cancel button
        // still closes it.
        assertEquals(2, ShadowToast.shownToastCount())
        assertTrue(custom.isShowing)
        custom.click(R.id.custom_category_cancel)
        assertFalse(custom.isShowing)
    }

    @Test
    fun remindSettingConfirmCallsBackAndCancelOnlyCloses() {
        val dialog = RemindSettingDialog(activity())
        dialog.setCallback(object : RemindSettingDialog.ActionCallback {
            override fun confirm() {
                calls += "confirm"
            }
        })
        dialog.show()
        // Cancel closes the dialog without calling confirm. The same dialog is then shown again.
        dialog.click(R.id.remind_action_cancel)
        assertFalse(dialog.isShowing)
        assertTrue(calls.isEmpty())
        dialog.show()
        dialog.click(R.id.remind_action_confirm)
        assertEquals(listOf("confirm"), calls)
        assertFalse(dialog.isShowing)
    }

    /**
     * Builds and shows a RepeatScheduleDialog whose callbacks record which button ran and the
     * cancelAll value passed back.
     */
    private fun repeatDialog(cancelAll: Boolean) = RepeatScheduleDialog(activity(), cancelAll).apply {
        setCallback(object : RepeatScheduleDialog.ActionCallback {
            override fun cancel(cancelAll: Boolean) {
                calls += "cancel $cancelAll"
            }

            override fun confirm(cancelAll: Boolean) {
                calls += "confirm $cancelAll"
            }
        })
        show()
    }

    @Test
    fun repeatScheduleSubmitFollowsTheCheckbox() {
        val dialog = repeatDialog(true)
        // With cancelAll true, the tip shows the cancel-all text and submit stays disabled until
        // the checkbox is ticked.
        assertEquals("取消全部标记完成", dialog.findViewById<TextView>(R.id.schedule_repeat_tip).text)
        val submit = dialog.findViewById<View>(R.id.schedule_repeat_submit)
        assertFalse(submit.isEnabled)
        dialog.click(R.id.schedule_repeat_check)
        assertTrue(submit.isEnabled)
        // Submit passes the dialog's cancelAll to confirm and closes the dialog.
        dialog.click(R.id.schedule_repeat_submit)
        assertEquals(listOf("confirm true"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun repeatScheduleCancelReportsCancelAll() {
        val dialog = repeatDialog(false)
        // With cancelAll false, the tip shows the plain mark-all text, and cancel reports false
        // without the checkbox being ticked.
        assertEquals("全部标记完成", dialog.findViewById<TextView>(R.id.schedule_repeat_tip).text)
        dialog.click(R.id.schedule_repeat_cancel)
        assertEquals(listOf("cancel false"), calls)
        assertFalse(dialog.isShowing)
    }

    /**
     * Builds and shows a ScheduleDeleteDialog whose delete callback is recorded in calls.
     */
    private fun deleteDialog(withSwitchAll: Boolean) = ScheduleDeleteDialog(activity(), withSwitchAll).apply {
        listener = object : ScheduleDeleteDialog.OnDeleteListener {
            override fun delete() {
                calls += "delete"
            }
        }
        show()
    }

    @Test
    fun scheduleDeleteWithSwitchAllDeletesOnDone() {
        val dialog = deleteDialog(true)
        // In switch-all mode the content and its tip are visible, and done stays disabled until
        // the checkbox is ticked.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.schedule_delete_content).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.schedule_delete_tip_switch_all).visibility)
        val done = dialog.findViewById<View>(R.id.schedule_delete_done)
        assertFalse(done.isEnabled)
        dialog.click(R.id.schedule_delete_checkbox)
        assertTrue(done.isEnabled)
        dialog.click(R.id.schedule_delete_done)
        assertEquals(listOf("delete"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun scheduleDeleteCancelAndSubmitCloseWithoutDeleting() {
        val dialog = deleteDialog(false)
        // Without switch-all the content is hidden and done is enabled from the start.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.schedule_delete_content).visibility)
        assertTrue(dialog.findViewById<View>(R.id.schedule_delete_done).isEnabled)
        dialog.click(R.id.schedule_delete_cancel)
        assertFalse(dialog.isShowing)
        dialog.show()
        // Cancel and submit both close the dialog, and neither calls delete.
        assertTrue(dialog.findViewById<View>(R.id.schedule_delete_submit).isEnabled)
        dialog.click(R.id.schedule_delete_submit)
        assertFalse(dialog.isShowing)
        assertTrue(calls.isEmpty())
    }

    /**
     * Opens a CustomTimeDialog with type 2 and value 5. The assertions show type 2 as the hour
     * unit with a maximum of 23, and the callbacks record type:value.
     */
    private fun timeDialog() = CustomTimeDialog(activity(), 2, 5).apply {
        callback = object : CustomTimeDialog.PickerCallback {
            override fun cancel() {
                calls += "cancel"
            }

            override fun setValue(type: Int, value: Int) {
                calls += "$type:$value"
            }
        }
        show()
    }

    @Test
    fun customTimeUnitChangeResetsTheValue() {
        val dialog = timeDialog()
        val picker = dialog.picker!!
        assertEquals(5, picker.value)
        assertEquals(23, picker.maxValue)
        // Changing the unit resets the value to 1 and sets the range to that unit's maximum: 365
        // for days, 59 for minutes.
        dialog.click(R.id.custom_date_day)
        assertEquals(1, picker.value)
        assertEquals(365, picker.maxValue)
        // 200 fits only the day range; the switch to minutes below changes the range before the
        // value 30 is chosen.
        picker.value = 200
        dialog.click(R.id.custom_date_minutes)
        assertEquals(59, picker.maxValue)
        picker.value = 30
        // Set reports the minutes unit as type 1, giving 1:30, and closes the dialog.
        dialog.click(R.id.custom_set)
        assertEquals(listOf("1:30"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun customTimeFromReminderSettingReopensOnThePick() {
        val screen = Robolectric.buildActivity(MORESHAZ::class.java).setup().get()
        // state9 is the custom option. Clicking it opens a CustomTimeDialog that starts in minutes
        // with the value 1.
        val custom = screen.findViewById<CheckBox>(R.id.reminder_setting_state9)
        custom.performClick()
        var dialog = ShadowDialog.getLatestDialog() as CustomTimeDialog
        assertTrue(dialog.minutesButton!!.isChecked)
        assertEquals(1, dialog.picker!!.value)
        dialog.click(R.id.custom_date_hour)
        assertEquals(23, dialog.picker!!.maxValue)
        // 6 hours is set here. The next click on the custom option reopens the dialog on the hour
        // unit with 6.
        dialog.picker!!.value = 6
        dialog.click(R.id.custom_set)
        assertFalse(dialog.isShowing)
        custom.performClick()
        dialog = ShadowDialog.getLatestDialog() as CustomTimeDialog
        assertTrue(dialog.hourButton!!.isChecked)
        assertEquals(6, dialog.picker!!.value)
        // Cancelling closes the dialog and leaves the custom option unchecked.
        dialog.click(R.id.custom_cancel)
        assertFalse(dialog.isShowing)
        assertFalse(custom.isChecked)
    }

    /**
     * Shows a MessageDialog with the given message resource and returns the text of its tvMessage
     * view. The text is read after idling, so the fragment's view exists by then.
     */
    private fun messageText(resId: Int?): CharSequence {
        val host = activity()
        val dialog = MessageDialog()
        dialog.messageResId = resId
        dialog.show(host.supportFragmentManager, null)
        idle()
        return dialog.requireView().findViewById<TextView>(R.id.tvMessage).text
    }

    @Test
    fun messageDialogShowsItsMessageOrTheDefault() {
        val app = RuntimeEnvironment.getApplication()
        // A null message id falls back to dialog_default_message; a given id is shown as its own
        // string.
        assertEquals(app.getString(R.string.dialog_default_message), messageText(null))
        assertEquals(app.getString(R.string.app_name), messageText(R.string.app_name))
    }

    @Test
    fun firstFinderHandsTheItemsToFirstMatchInOrder() {
        // firstMatch records each item it iterates and matches does nothing, so calls shows
        // exactly what findFirst hands over.
        val finder = object : FirstFinder<String>() {
            override suspend fun firstMatch(iterator: Iterator<String>) {
                iterator.forEach { calls += it }
            }

            override suspend fun matches(value: String) {}
        }
        // findFirst suspends, so runBlocking runs it to completion on the test thread.
        runBlocking {
            finder.findFirst(object : ItemSource<String> {
                override fun iterator() = listOf("a", "b", "c").iterator()
            })
        }
        // All three items of the source reach firstMatch, in source order.
        assertEquals(listOf("a", "b", "c"), calls)
    }
}
