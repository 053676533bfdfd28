/*
 * Tests ViewModelInitializerBuilder. The factory from build() creates a registered class by
 * calling its initializer with the provider's CreationExtras, and it throws
 * IllegalArgumentException for a class that has no initializer.
 */
package app.viewmodel;

import static org.junit.Assert.*;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.MutableCreationExtras;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.Test;

public class ViewModelInitializerBuilderTest {
  /**
   * The anonymous subclass gives the test its own key for the name.
   */
  static final CreationExtras.Key<String> NAME = new CreationExtras.Key<String>() { };

  public static class Named extends ViewModel {
    final String name;

    public Named(String name) {
      this.name = name;
    }
  }

  public static class Unknown extends ViewModel { }

  @Test
  public void factoryMakesTheModelThroughItsInitializerAndRefusesOthers() {
    ViewModelInitializerBuilder builder = new ViewModelInitializerBuilder();
    // addInitializer takes a Kotlin class, hence the conversion.
    builder.addInitializer(JvmClassMappingKt.getKotlinClass(Named.class), extras -> new Named(extras.get(NAME)));
    MutableCreationExtras extras = new MutableCreationExtras();
    extras.set(NAME, "schedule");
    // The extras given to the provider are what the initializer reads NAME from.
    ViewModelProvider provider = new ViewModelProvider(new ViewModelStore(), builder.build(), extras);

    assertEquals("schedule", provider.get(Named.class).name);
    assertThrows(IllegalArgumentException.class, () -> provider.get(Unknown.class));
  }
}
