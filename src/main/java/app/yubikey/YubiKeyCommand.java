package app.yubikey;

import java.io.Closeable;

import app.yubikey.session.YubiKeySession;

/**
 * Base class that checks whether the connected YubiKey supports a feature.
 *
 * @param <T> the subclass type.
 */
public abstract class YubiKeyCommand<T extends YubiKeyCommand<T>> implements Closeable {

    /**
     * Throws UnsupportedOperationException with the check's message, and expects this instance to
     * be a YubiKeySession.
     */
    public final void requireSupport(FeatureCheck<T> check) {
        if (!check.isSupported(((YubiKeySession) this).version)) {
            throw new UnsupportedOperationException(check.getMessage());
        }
    }
}
