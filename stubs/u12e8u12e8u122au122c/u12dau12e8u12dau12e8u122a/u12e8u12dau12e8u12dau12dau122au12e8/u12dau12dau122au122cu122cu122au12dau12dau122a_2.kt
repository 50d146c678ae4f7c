// Stands in for SwipeRecyclerView's menu item and menu calls under their obfuscated names; hands
// on to the served com.yanzhenjie.recyclerview:x classes.
package u12e8u12e8u122au122c.u12dau12e8u12dau12e8u122a.u12e8u12dau12e8u12dau12dau122au12e8

import android.content.Context
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuItem

class u12dau12dau122au122cu122cu122au12dau12dau122a_2(context: Context?) : SwipeMenuItem(context) {
    fun ሬሬሬዚየዚየሬ(color: Int) = setBackgroundColor(color)
    fun የሪሪየሪሪዚሬ(text: String) = setText(text)
    fun ዚሬዚየየየ(color: Int) = setTextColor(color)
    fun ሪየሪሬሬሬሪ(width: Int) = setWidth(width)
    fun ዚዚሪሬሬሪዚዚሪ(height: Int) = setHeight(height)
}

/** SwipeMenu.addMenuItem */
fun SwipeMenu.የዚየዚዚሪየ(item: SwipeMenuItem) = addMenuItem(item)

/** SwipeMenuBridge.closeMenu */
fun SwipeMenuBridge.የዚየዚዚሪየ() = closeMenu()
