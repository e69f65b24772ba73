package viewmodel

import androidx.lifecycle.v0_2

/**
 * Pairs a view model class with the function that builds it from creation extras.
 */
class ViewModelInitializer<T : v0_2>(
    val clazz: Class<T>,
    val initializer: (extras: CreationExtras) -> T
) {
}
