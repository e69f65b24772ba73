package cards;

import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.CardTokenizeCallback;

import payment.card.CardFlow;

/**
 * Result of tokenizing a card: the nonce, or the error, goes to the card flow's payment listener.
 * [kind] tells the call sites apart.
 */
public final class TokenizeResultHandler implements CardTokenizeCallback {
    public final CardFlow cardFlow;
    public final int kind;

    public TokenizeResultHandler(CardFlow cardFlow, int kind) {
        this.cardFlow = cardFlow;
        this.kind = kind;
    }

    @Override
    public void onResult(CardNonce cardNonce, Exception error) {
        if (cardNonce != null) {
            cardFlow.callback.onNonceReceived(cardNonce);
        } else {
            cardFlow.callback.onError(error);
        }
    }
}
