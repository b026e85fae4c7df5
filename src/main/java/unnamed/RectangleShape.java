package unnamed;

public final class RectangleShape implements ShapeModel {
    @Override
    public final ShapeOutline createOutline(long size, LayoutDirectionValue layoutDirection, ScreenDensity density) {
        return new RectangleOutline(ListHelper.rectOf(OffsetValues.ZERO, size));
    }

    @Override
    public final String toString() {
        return "RectangleShape";
    }
}
