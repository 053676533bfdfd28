/*
 * Gathers ViewModel creation lambdas, each paired with its Java class, and turns them into a
 * Factory that runs the matching lambda against CreationExtras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class ViewModelInitializerBuilder {
    private val initializers = mutableListOf<ViewModelInitializer<out ViewModel>>()

    fun <T: ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: CreationExtras.()->T
    ) {
        initializers += ViewModelInitializer(
            clazz.java,
            initializer
        )
    }

    fun build(): ViewModelProvider.Factory {
        // The list is copied into an array here, so initializers added afterward don't reach this
        // factory.
        return InitializerViewModelFactory(*initializers.toTypedArray())
    }
}
