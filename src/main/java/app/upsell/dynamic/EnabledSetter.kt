package app.upsell.dynamic

import app.binding2.SwitcherViewBinding

internal class EnabledSetter(private val targetView: SwitcherViewBinding?) : Function1<Any?, Unit> {
    /**
     * A null view, or a value that is not a Boolean, throws.
     */
    override operator fun invoke(p1: Any?) {
        targetView!!.switcher.setEnabled(p1 as Boolean)
    }
}
