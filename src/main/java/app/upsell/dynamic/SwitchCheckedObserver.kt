/*
 * Observer used by RemoveBackgroundSection to mirror the toggle onto the switch; writing an
 * unchanged state fires no change listener.
 */
package app.upsell.dynamic

import app.binding2.SwitcherViewBinding
import kotlin.jvm.internal.Lambda

/**
 * Pushes every removeBackgroundToggleON value onto the switch.
 */
class SwitchCheckedObserver(val binding: SwitcherViewBinding) :
        Lambda<Unit>(1), Function1<Boolean, Unit> {
        override fun invoke(checked: Boolean) {
            binding.switcher.isChecked = checked
        }
}
