/*
 * TypeMarker sub-interface exposing the shared TypeDefaults singleton as DEFAULT_TYPE.
 */
package unnamed;

public interface DefaultTypeHolder extends TypeMarker {
    public static final TypeDefaults DEFAULT_TYPE = TypeDefaults.INSTANCE;
}
