package unnamed;

/**
 * Exposes the KType of whatever implements it.
 */
public interface Typed {

	KType getType();
}
