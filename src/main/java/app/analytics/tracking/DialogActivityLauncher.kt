/*
 * Opens MyDialogActivity as a new task, passing the title and message as extras and asking for a
 * short fade transition.
 */
package app.analytics.tracking

import android.app.Activity
import android.content.Intent
import com.alnoro.jallator.MyDialogActivity
import com.zalrolix.fpuk.R

object DialogActivityLauncher {
    @JvmStatic
    fun startDialogActivity(context: Activity, title: String, msg: String) {
        val intent = Intent(context, MyDialogActivity::class.java)
        intent.putExtra("title", title)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("message", msg)
        context.overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short)
        context.startActivity(intent)
    }
}
