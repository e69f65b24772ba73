/*
 * Passes 1 to the BaseFlag constructor and adds no other behavior.
 */
package samsungpay;

import flags.BaseFlag;

public final class OneShotTask extends BaseFlag {
    public OneShotTask() {
        super(1);
    }
}
