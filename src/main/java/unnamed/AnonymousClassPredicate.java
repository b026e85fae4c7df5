/*
 * Kotlin one-argument predicate shared through INSTANCE: it casts the argument to Class and yields
 * true when getSimpleName() is empty, as it is for anonymous classes.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AnonymousClassPredicate extends Lambda implements Function1 {
    public static final AnonymousClassPredicate INSTANCE = new AnonymousClassPredicate(1);

    public AnonymousClassPredicate(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object obj) {
        Class cls = (Class) obj;
        String simpleName = cls.getSimpleName();
        return Boolean.valueOf(simpleName.length() == 0);
    }
}
