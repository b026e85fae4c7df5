/*
 * Anything that can report a Kotlin KType through a single getter.
 */
package unnamed;

import kotlin.reflect.KType;

public interface Typed {

	KType getType();
}
