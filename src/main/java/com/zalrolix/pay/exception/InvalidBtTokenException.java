package com.zalrolix.pay.exception;

/**
 * The shop server did not hand out a Braintree client token; the message is the server's reason.
 */
public class InvalidBtTokenException extends Exception {
    public InvalidBtTokenException(String message) {
        super(message);
    }
}
