/*
 * ViewModelProvider calls create with the requested class. The initializers are scanned in the
 * order given, and the first one found runs with the extras as its receiver.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/** Creates the asked ViewModel through the initializer given for its class. */
internal class InitializerViewModelFactory(
    private vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Classes must be equal, so a subclass or superclass of a registered class finds no
        // initializer and create throws.
        val found = initializers.firstOrNull { it.clazz == modelClass }
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        @Suppress("UNCHECKED_CAST")
        return found.initializer(extras) as T
    }
}
