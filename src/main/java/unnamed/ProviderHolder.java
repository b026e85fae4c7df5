/*
 * Kotlin property that is also a no-argument function and exposes its getter.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty0;

public interface ProviderHolder extends KProperty, Function0 {
    KProperty0.Getter getProvider();
}
