/*
 * Decides whether a YubiKey's firmware supports a feature; YubiKeyCommand.requireSupport throws
 * UnsupportedOperationException with getMessage() when isSupported returns false.
 * VersionFeatureCheck passes versions at or above a required major.minor.
 */
package app.yubikey;

import app.yubikey.core.FirmwareVersion;

/**
 * Implementation to make sure if a feature is
 * supported by a YubiKey.
 *
 * @param <T> the YubiKeyCommand subclass type.
 */
public abstract class FeatureCheck<T extends YubiKeyCommand<T>> {

    public final String description;

    public FeatureCheck(String description) {
        this.description = description;
    }

    public String getMessage() {
        return String.format("%s is not supported by this YubiKey", description);
    }

    public abstract boolean isSupported(FirmwareVersion version);

    public static final class VersionFeatureCheck<T extends YubiKeyCommand<T>> extends FeatureCheck<T> {

        public final FirmwareVersion requiredVersion;

        /**
         * Micro is fixed at 0, so a 5.3 requirement means 5.3.0.
         */
        public VersionFeatureCheck(int major, int minor, String description) {
            super(description);
            requiredVersion = new FirmwareVersion(FirmwareVersion.toByte(major), FirmwareVersion.toByte(minor), FirmwareVersion.toByte(0));
        }

        @Override
        public final String getMessage() {
            return String.format("%s requires YubiKey %s or later", description, requiredVersion);
        }

        @Override
        public final boolean isSupported(FirmwareVersion version) {
            // A major of 0 passes every check; otherwise, e.g., 5.2.4 fails a 5.3 requirement and
            // 5.3.0 passes.
            return version.major == 0 || version.compareTo(requiredVersion.major, requiredVersion.minor, requiredVersion.micro) >= 0;
        }
    }
}
