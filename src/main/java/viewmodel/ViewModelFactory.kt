package viewmodel

import androidx.lifecycle.v0_2
import androidx.lifecycle.z0_2

class ViewModelFactory(
    vararg val initializers: ViewModelInitializer<*>
) : z0_2.b_2 {
    override fun a(modelClass: Class<*>, extras: MutableCreationExtras): v0_2 {
        // The last initializer registered for the class wins
        var viewModel: v0_2? = null
        for (viewModelInitializer in initializers) {
            if (viewModelInitializer.clazz == modelClass) {
                viewModel = viewModelInitializer.initializer(extras) as? v0_2
            }
        }
        // Throws IllegalArgumentException when no initializer's class equals modelClass exactly;
        // subclasses do not match.
        return viewModel
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
