package app.upsell.dynamic

import app.binding2.SwitcherViewBinding

internal class EnabledSetter(private val targetView: SwitcherViewBinding?) : Function1<Boolean?, Unit> {
    /**
     * A null view or a null value throws.
     */
    override operator fun invoke(p1: Boolean?) {
        targetView!!.switcher.setEnabled(p1!!)
    }
}
