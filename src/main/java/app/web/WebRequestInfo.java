package app.web;

/**
 * A request of a payment web page to open another app or page: its url, kind, target package and
 * activity.
 */
public final class WebRequestInfo {
    public String url;
    public String type;
    public String packageName;
    public String activity;
}
