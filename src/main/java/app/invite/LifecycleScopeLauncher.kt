package app.invite

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alnoro.jallator.workflow.pages.tellafriend.FBYInviteAndEarnFragmentB
import kotlinx.coroutines.launch

class LifecycleScopeLauncher(
    val fragment: FBYInviteAndEarnFragmentB,
    val earnedCount: Int
) : (Any?) -> Unit {
    /**
     * Launches the earned-dialog coroutine on the given owner's lifecycleScope, not the
     * fragment's own. The value is the view lifecycle owner that CallbackObserver passes on.
     */
    override fun invoke(value: Any?) {
        val lifecycleOwner = value as LifecycleOwner
        lifecycleOwner.lifecycleScope.launch { showEarnedDialogCoroutine(fragment, earnedCount) }
    }
}
