/*
 * Keeps the current switch values in a process-wide object and decides whether the home switch
 * counts as enabled. The lateinit field is read only after an initialization check.
 */
package sms.optin

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

object SmsPoSwitchManager : CoroutineScope by MainScope() {
    var smsPoSwitchLiveData = MutableLiveData<SmsTextOptInPoSwitch>()
    val TAG = SmsPoSwitchManager::class.simpleName
    lateinit var smsTextPOSwitch: SmsTextOptInPoSwitch

    // Enabled unless the home switch is exactly "OFF".
    @JvmStatic
    fun isSmsPoEnabled(): Boolean {
        // Until a switch object is assigned, the feature counts as disabled.
        if (!::smsTextPOSwitch.isInitialized) {
            return false
        }
        val currentSwitch: SmsTextOptInPoSwitch? = smsTextPOSwitch
        val smsHomePoSwitch = currentSwitch?.smsPOSwitchHome

        // The comparison is case-sensitive, so "off" or "Off" still count as enabled.
        val isOff = smsHomePoSwitch != null && smsHomePoSwitch.compareTo("OFF") == 0
        return !isOff
    }

}
