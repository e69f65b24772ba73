package com.alnoro.jallator.helper;

/**
 * Keys of the JSON answers that the address and account screens read (the server's, and the
 * error objects that the address validation builds), and the texts they log.
 */
public final class HelperMessages {
    public static final String KEY_RESULT = "result";
    public static final String KEY_SHOW_ERROR = "show_error";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_ERROR_MESSAGE = "error_message";

    public static final String ADDRESS_DELETE_FAILED = "Deleting the address failed";

    private HelperMessages() {
    }
}
