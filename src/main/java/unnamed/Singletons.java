/*
 * Holds one DefaultHandler and one DefaultFactory, created once when the class initializes.
 */
package unnamed;

public abstract class Singletons {
    public static final DefaultHandler DEFAULT_HANDLER = new DefaultHandler();
    public static final DefaultFactory DEFAULT_FACTORY = new DefaultFactory();
}
