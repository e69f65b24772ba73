package app.router;

import com.zalrolix.fpuk.R;

/**
 * Address pages outside the US: manage, add, edit and review, saved without street verification.
 */
public class DefaultPageRouter extends PageRouter {

    @Override
    public int getNavGraphId() {
        return R.xml.shipping_address_navigation;
    }
}
