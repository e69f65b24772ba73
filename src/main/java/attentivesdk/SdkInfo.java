package attentivesdk;

/** Name and version that the Attentive creative URL reports for this SDK copy. */
public final class SdkInfo {

    public static String getAttentiveSDKName() {
        return "attentive-android-sdk";
    }

    public static String getAttentiveSDKVersion() {
        return "0.4.0";
    }
}
