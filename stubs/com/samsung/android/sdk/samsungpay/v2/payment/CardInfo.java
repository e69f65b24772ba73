// Stand-in for the Samsung Pay SDK (shipped with Braintree samsung-pay, not served): a card that the
// payment sheet shows.
package com.samsung.android.sdk.samsungpay.v2.payment;

public class CardInfo {
}
