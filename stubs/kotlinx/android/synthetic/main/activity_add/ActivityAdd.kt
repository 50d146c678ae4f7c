// Stands in for the Kotlin Android Extensions view accessors of layout activity_add (the compiler
// plugin is gone from Kotlin 2): each looks its view up in the activity.
package kotlinx.android.synthetic.main.activity_add

import android.app.Activity
import android.widget.RelativeLayout
import android.widget.TextView
import com.fh.wallpaper.moe.R

val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.rl_add_top: RelativeLayout get() = findViewById(R.id.rl_add_top)
val Activity.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val Activity.tv_right_title: TextView get() = findViewById(R.id.tv_right_title)
