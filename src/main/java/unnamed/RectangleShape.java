/*
 * Shape whose outline is an axis-aligned rectangle from the origin to the packed size's width and
 * height.
 */
package unnamed;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.graphics.Outline;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

public final class RectangleShape implements ShapeModel {
    @Override
    public final Outline createOutline(long size, LayoutDirection layoutDirection, Density density) {
        return new Outline.Rectangle(new Rect(0f, 0f, PackedSize.width(size), PackedSize.height(size)));
    }

    @Override
    public final String toString() {
        return "RectangleShape";
    }
}
