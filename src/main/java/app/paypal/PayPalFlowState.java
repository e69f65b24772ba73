/*
 * Flag object with a boolean active switch, built by passing 1 to the BaseFlag constructor.
 */
package app.paypal;

import flags.BaseFlag;

public final class PayPalFlowState extends BaseFlag
{
    public boolean active = false;

    public PayPalFlowState()
    {
        super(1);
    }
}
