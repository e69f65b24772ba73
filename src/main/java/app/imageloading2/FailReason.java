package app.imageloading2;

/**
 * Why a load failed. This package's targets pass null, so listeners get no details.
 */
public final class FailReason {
}
