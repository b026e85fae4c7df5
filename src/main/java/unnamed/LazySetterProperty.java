/*
 * Mutable property model whose setter is produced on demand by a LazyValue wrapping a LazyTask
 * bound to this instance. Both constructors hand their arguments to the base class first and only
 * afterwards reject nulls.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class LazySetterProperty extends PropertyImplBase implements MutablePropertyModel {
    /**
     * Initialized after super() returns, so the base constructor cannot reach this field yet.
     */
    public final LazyValue lazySetter = new LazyValue(new LazyTask(this, 14));

    public LazySetterProperty(DeclarationContainer container, PropertyDescriptorModel descriptor) {
        super(container, descriptor);
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
    }

    public LazySetterProperty(DeclarationContainer container, String str, String str2, Object obj) {
        super(container, str, str2, obj);
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(str, "name");
        Intrinsics.checkNotNullParameter(str2, "signature");
    }

    @Override
    public final SetterModel getSetter() {
        Object invoke = this.lazySetter.invoke();
        Intrinsics.checkNotNullExpressionValue(invoke, "_setter()");
        // The lazily produced value must be a SetterImpl, or this cast throws ClassCastException.
        return (SetterImpl) invoke;
    }
}
