/*
 * Invoked with a flag, it copies that flag onto the owner's title switch enabled state.
 */
package app.upsell.dynamic

class TitleSwitchEnabledListener constructor(private val owner: TitleSwitchFactory) :
    (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        val titleSwitch = owner.titleSwitch
        titleSwitch.isEnabled = enabled
    }

}
