/*
 * BaseFlag subclass whose only behaviour is passing 1 to the BaseFlag constructor.
 */
package googlepay;

import flags.BaseFlag;

public final class GooglePayDefaultState extends BaseFlag {
    public GooglePayDefaultState() {
        super(1);
    }
}
