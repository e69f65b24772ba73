/*
 * Holds the values for an automatic login (ids, session key, region, language, source app and
 * login type) with the PackageContexts given at construction. It renders these values as one
 * labelled string.
 */
package app.login;

import androidx.annotation.NonNull;

import text.MessageBuilder;

public final class AutoLoginInfo {
    public String country;
    public String fromApp;
    public String installedId;
    public String language;
    public String loginType;
    /**
     * Set only by the constructor, and left out of toString.
     */
    public PackageContexts resolver;
    public String sessionKey;

    public AutoLoginInfo(PackageContexts packageContexts) {
        this.resolver = packageContexts;
    }

    @Override
    @NonNull
    public final String toString() {
        // The labels are written in field order, and loginType is closed by a quote and a brace.
        StringBuilder builder = MessageBuilder.newBuilder("AutoLoginInfo{installedId='");
        androidx.activity.h_2.p(builder, this.installedId, '\'', ", sessionkey='");
        androidx.activity.h_2.p(builder, this.sessionKey, '\'', ", country='");
        androidx.activity.h_2.p(builder, this.country, '\'', ", language='");
        androidx.activity.h_2.p(builder, this.language, '\'', ", fromApp='");
        androidx.activity.h_2.p(builder, this.fromApp, '\'', ", loginType='");
        return builder.append(this.loginType).append('\'').append('}').toString();
    }
}
