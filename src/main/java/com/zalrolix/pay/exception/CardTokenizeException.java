/*
 * Unchecked exception that only carries a detail message, so methods that throw it need not
 * declare it.
 */
package com.zalrolix.pay.exception;

/**
 * 卡信息tokenize错误
 *
 */
public class CardTokenizeException extends RuntimeException {

    public CardTokenizeException(String detailMessage) {
        super(detailMessage);
    }
}
