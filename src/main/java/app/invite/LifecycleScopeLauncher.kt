package app.invite

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alnoro.jallator.workflow.pages.tellafriend.FBYInviteAndEarnFragmentB

class LifecycleScopeLauncher(
    val fragment: FBYInviteAndEarnFragmentB,
    val earnedCount: Int
) : (LifecycleOwner) -> Unit {
    /**
     * Hands the earned-dialog coroutine to b on the given owner's lifecycleScope, not the
     * fragment's own.
     */
    override fun invoke(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycleScope.b { showEarnedDialogCoroutine(fragment, earnedCount) }
    }
}
