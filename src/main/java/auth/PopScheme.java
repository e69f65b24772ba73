/*
 * Proof-of-possession token scheme named "PoP" that carries an HTTP method, URL, nonce and client
 * claims, which Gson stores under snake_case keys. Equality and hashing build on the parent's: the
 * name first, then each of the four fields in turn, with null equal only to null.
 */
package auth;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

/**
 * Use for Proof Of Possession tokens.
 */
public final class PopScheme extends TokenScheme {
    private static final long serialVersionUID = 788393037295696358L;

    @SerializedName("http_method")
    private String httpMethod;
    @SerializedName("url")
    private URL url;
    @SerializedName("nonce")
    private String nonce;
    @SerializedName("client_claims")
    private String clientClaims;

    /**
     * Constructor.
     */
    public PopScheme() {
        super("PoP");
    }

    /**
     * Narrowing canEqual to PopScheme means a plain TokenScheme or BearerScheme never equals a
     * PopScheme in either direction, because the parent equals calls this method on the other
     * object.
     */
    @Override
    public final boolean canEqual(final Object other) {
        return other instanceof PopScheme;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PopScheme)) return false;
        final PopScheme other = (PopScheme) o;
        if (!other.canEqual(this)) return false;
        // Compares names through the parent chain; both sides are PopScheme, so its canEqual
        // checks pass.
        if (!super.equals(o)) return false;
        final Object this$httpMethod = this.httpMethod;
        final Object other$httpMethod = other.httpMethod;
        if (this$httpMethod == null ? other$httpMethod != null : !this$httpMethod.equals(other$httpMethod)) return false;
        final Object this$url = this.url;
        final Object other$url = other.url;
        if (this$url == null ? other$url != null : !this$url.equals(other$url)) return false;
        final Object this$nonce = this.nonce;
        final Object other$nonce = other.nonce;
        if (this$nonce == null ? other$nonce != null : !this$nonce.equals(other$nonce)) return false;
        final Object this$clientClaims = this.clientClaims;
        final Object other$clientClaims = other.clientClaims;
        if (this$clientClaims == null ? other$clientClaims != null : !this$clientClaims.equals(other$clientClaims)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        // Seeding with the parent hash folds in the name; each field then multiplies the result by
        // 59 and adds its hash, or 43 when null.
        int result = super.hashCode();
        final Object $httpMethod = this.httpMethod;
        result = result * PRIME + ($httpMethod == null ? 43 : $httpMethod.hashCode());
        final Object $url = this.url;
        result = result * PRIME + ($url == null ? 43 : $url.hashCode());
        final Object $nonce = this.nonce;
        result = result * PRIME + ($nonce == null ? 43 : $nonce.hashCode());
        final Object $clientClaims = this.clientClaims;
        result = result * PRIME + ($clientClaims == null ? 43 : $clientClaims.hashCode());
        return result;
    }
}
