package app.base;

import core.BaseViewModel;

/**
 * A concrete BaseViewModel with no members of its own.
 */
public final class AppViewModel extends BaseViewModel {
}
