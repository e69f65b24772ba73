/*
 * Server environments, with a lookup that turns a name string into a constant.
 */
package app.product;

public enum ServerKind {
    STAGE,
    PRE,
    LIVE,
    CUSTOM;

    /**
     * Matching is exact and case-sensitive. Any other name, including null or a lower-case "live",
     * returns CUSTOM.
     */
    public static ServerKind getServerKind(String name) {
        ServerKind stage = STAGE;
        if (stage.toString().equals(name)) {
            return stage;
        }
        ServerKind pre = PRE;
        if (pre.toString().equals(name)) {
            return pre;
        }
        ServerKind live = LIVE;
        if (live.toString().equals(name)) {
            return live;
        }
        ServerKind custom = CUSTOM;
        custom.toString().equals(name);
        return custom;
    }
}
