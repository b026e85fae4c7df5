/*
 * Computes a float fraction from a packed size and the current Density.
 */
package unnamed;

import androidx.compose.ui.unit.Density;

public interface FractionProvider {
    float fraction(long size, Density density);
}
