/*
 * Static helpers that forward each argument unchanged to the matching StaticLayout.Builder setter,
 * so callers can configure a builder through plain calls.
 */
package unnamed;

import android.text.StaticLayout;

public abstract class StaticLayoutBuilderCompat {
    public static void setBreakStrategy(StaticLayout.Builder builder, int i) {
        builder.setBreakStrategy(i);
    }

    public static void setEllipsizedWidth(StaticLayout.Builder builder, int i) {
        builder.setEllipsizedWidth(i);
    }

    public static void setIncludePad(StaticLayout.Builder builder, boolean z) {
        builder.setIncludePad(z);
    }

    /**
     * Arguments follow the builder's order: added spacing first, then the multiplier.
     */
    public static void setLineSpacing(StaticLayout.Builder builder, float f, float f2) {
        builder.setLineSpacing(f, f2);
    }
}
