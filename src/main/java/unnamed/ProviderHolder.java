package unnamed;

/**
 * A property that is also a function and exposes a provider accessor.
 */
public interface ProviderHolder extends PropertyModel, FunctionModel {
    AccessorModel getProvider();
}
