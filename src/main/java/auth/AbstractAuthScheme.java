/*
 * Serializable base for authentication schemes, identified only by a name that Gson maps to the
 * "name" key. Equality uses a canEqual handshake: each side must accept the other's type, so a
 * subclass that narrows canEqual compares equal only to its own kind. The hash uses the same name.
 */
package auth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.NonNull;

/**
 * Base class for Authentication Schemes.
 */
public abstract class AbstractAuthScheme implements Serializable {

    @SuppressWarnings({"unused","RedundantSuppression"})
    private static final long serialVersionUID = -2437270903389813253L;

    @SerializedName("name")
    @NonNull
    private final String name;

    public AbstractAuthScheme(@NonNull final String name) {
        this.name = name;
    }

    @NonNull
    public final String getName() {
        return name;
    }

    @Override
    public final String toString() {
        return "AbstractAuthenticationScheme{" +
                "mName='" + name + '\'' +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AbstractAuthScheme)) return false;
        final AbstractAuthScheme other = (AbstractAuthScheme) o;
        // Asking the other object's canEqual keeps equals symmetric when a subclass narrows the
        // types it accepts.
        if (!other.canEqual(this)) return false;
        final Object this$name = this.name;
        final Object other$name = other.name;
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        return true;
    }
    public boolean canEqual(final Object other) {
        return other instanceof AbstractAuthScheme;
    }
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $name = this.name;
        // A null name adds 43; for the name "Bearer" the result is 59 plus the name's hash code.
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        return result;
    }
}
