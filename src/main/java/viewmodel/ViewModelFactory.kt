package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelFactory(
    vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The last initializer registered for the class wins
        var viewModel: ViewModel? = null
        for (viewModelInitializer in initializers) {
            if (viewModelInitializer.clazz == modelClass) {
                viewModel = viewModelInitializer.initializer(extras) as? ViewModel
            }
        }
        // Throws IllegalArgumentException when no initializer's class equals modelClass exactly;
        // subclasses do not match.
        return (viewModel
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")) as T
    }
}
