package unnamed;

public interface FractionProvider {
    /**
     * Returns a fraction computed from a packed size and screen density.
     */
    float fraction(long size, ScreenDensity density);
}
