/*
 * Holds one ValueSource and prints as that source's own toString.
 */
package unnamed;

public final class ValueWrapper {

	public final ValueSource value;

	public ValueWrapper(ValueSource value) {
		this.value = value;
	}

	@Override
	public final String toString() {
		return value.toString();
	}
}
