/*
 * Holds three switch strings that Gson fills from snake_case keys. Equality, hashing and text
 * output are all based on those three values.
 */
package sms.optin

import androidx.activity.h_2
import text.MessageBuilder
import app.util.appendChar
import com.google.gson.annotations.SerializedName

class SmsTextOptInPoSwitch(
    @SerializedName("sms_po_switch_home")
    val smsPOSwitchHome: String,
    @SerializedName("sms_po_switch_garlevel_bc")
    val smsPOSwitchGarlevelBC: String,
    @SerializedName("sms_po_switch_drawer")
    val smsPOSwitchDrawer: String,
) {
    override fun hashCode()
            : Int
    {
            // The home hash is multiplied by 31 and passed to h_2.h together with the garlevel
            // value. The drawer hash is added last, so the result depends on the field order.
            val i = smsPOSwitchHome.hashCode() * 31
            var h = h_2.h(smsPOSwitchGarlevelBC, i, 31)
            return h + smsPOSwitchDrawer.hashCode()
    }

    override fun toString(): String {
            // Produces text such as SMSTextOptInPOSwitch(smsPOSwitchHome=ON,
            // smsPOSwitchGarlevelBC=..., smsPOSwitchDrawer=...). The drawer value and ')' are
            // handed to appendChar to finish it.
            var sb: StringBuilder = MessageBuilder.newBuilder("SMSTextOptInPOSwitch(smsPOSwitchHome=")
            sb = sb.append(smsPOSwitchHome)
            sb = sb.append(", smsPOSwitchGarlevelBC=")
            sb = sb.append(smsPOSwitchGarlevelBC)
            sb = sb.append(", smsPOSwitchDrawer=")
            return appendChar(sb, smsPOSwitchDrawer, ')')
    }
    /**
     * Two instances are equal only when all three strings match exactly, case included.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SmsTextOptInPoSwitch) return false

        if (smsPOSwitchHome != other.smsPOSwitchHome) return false
        if (smsPOSwitchGarlevelBC != other.smsPOSwitchGarlevelBC) return false
        if (smsPOSwitchDrawer != other.smsPOSwitchDrawer) return false

        return true
    }
}
