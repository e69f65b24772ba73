/*
 * An empty ViewModel subclass that adds no state or behavior.
 */
package app.base;

import androidx.lifecycle.ViewModel;

public final class AppViewModel extends ViewModel {
}
