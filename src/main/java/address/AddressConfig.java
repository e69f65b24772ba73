/*
 * Holds user details, a landscape flag and a page router for the address flow, with static getters
 * that read them through the AddressManager singleton's config.
 */
package address;

import app.core3.LocaleHelper;
import app.router.DefaultPageRouter;
import app.router.PageRouter;
import app.router.UsPageRouter;

public final class AddressConfig {
    public final ConfigData config;

    public AddressConfig(ConfigData config) {
        this.config = config;
    }

    public static final class ConfigData {
        public String firstName;
        public String lastName;
        public String email;
        public boolean supportsHorizontal;
        public PageRouter workflow;

        /**
         * The router is chosen once, at construction, from LocaleHelper.isUS(): UsPageRouter for
         * the US, DefaultPageRouter otherwise.
         */
        public ConfigData() {
            /*
             * default workflow
             */
            if (LocaleHelper.isUS()) {
                workflow = new UsPageRouter();
            } else {
                workflow = new DefaultPageRouter();
            }
        }
    }

    /**
     * Every getter dereferences AddressManager's config, so AddressManager.config must be set
     * before any of them is called.
     */
    public static boolean supportHorizontal() {
        return AddressManager.getInstance().config.config.supportsHorizontal;
    }

    public static void setIsNewUser(boolean isNewUser) {
        // the new-user flag is not stored
    }

    public static PageRouter getWorkflow() {
        return AddressManager.getInstance().config.config.workflow;
    }

    public static String getUserEmail() {
        return AddressManager.getInstance().config.config.email;
    }

    public static String getUserFirstName() {
        return AddressManager.getInstance().config.config.firstName;
    }

    public static String getUserLastName() {
        return AddressManager.getInstance().config.config.lastName;
    }

}
