package app.schedule.core.feature.alarm

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentSwitcher {

    /**
     * Hides from and shows to in containerId (adding it under the tag index the first time), and
     * returns the fragment now shown.
     */
    fun switchFragment(
        fm: FragmentManager?,
        from: Fragment?,
        to: Fragment?,
        containerId: Int,
        index: Int,
        allowStateLoss: Boolean
    ): Fragment? {
        if (fm == null || to == null || from === to) {
            return from
        }
        val transaction = fm.beginTransaction()
        if (from != null) {
            transaction.hide(from)
        }
        if (to.isAdded) {
            transaction.show(to)
        } else {
            transaction.add(containerId, to, index.toString())
        }
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss()
        } else {
            transaction.commit()
        }
        return to
    }
}
