package unnamed;

/**
 * Reads a Compose Size that is packed into a long (width in the high 32 bits, height in the low
 * 32 bits, each a float), which Java cannot read through Size's inline-class accessors.
 */
final class PackedSize {
    private PackedSize() {
    }

    static float width(long packed) {
        // An unsigned shift keeps the sign bit of the low half from spreading. For example,
        // Size(1f, 2f) packs to 0x3F80000040000000: width 1.0, height 2.0.
        return Float.intBitsToFloat((int) (packed >>> 32));
    }

    static float height(long packed) {
        return Float.intBitsToFloat((int) packed);
    }
}
