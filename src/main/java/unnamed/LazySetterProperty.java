package unnamed;

public final class LazySetterProperty extends PropertyImplBase implements MutablePropertyModel {
    /**
     * The setter is built once, on first request, and reused afterwards.
     */
    public final LazyValue lazySetter = ListHelper.lazyOf(new LazyTask(this, 14));

    public LazySetterProperty(DeclarationContainer container, PropertyDescriptorModel descriptor) {
        super(container, descriptor);
        Intrinsics.m(container, "container");
        Intrinsics.m(descriptor, "descriptor");
    }

    public LazySetterProperty(DeclarationContainer container, String str, String str2, Object obj) {
        super(container, str, str2, obj);
        Intrinsics.m(container, "container");
        Intrinsics.m(str, "name");
        Intrinsics.m(str2, "signature");
    }

    @Override
    public final SetterModel getSetter() {
        Object invoke = this.lazySetter.invoke();
        Intrinsics.l(invoke, "_setter()");
        return (SetterImpl) invoke;
    }
}
