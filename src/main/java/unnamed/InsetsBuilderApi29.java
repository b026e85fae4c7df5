/*
 * Builds WindowInsetsCompat on top of the platform WindowInsets.Builder. Each setter converts the
 * compat Insets with toPlatformInsets and forwards it to the platform builder through
 * InsetsBuilderHelper. build applies the inset overrides, wraps the platform result and attaches
 * the overridden insets array kept by the base class.
 */
package unnamed;

import android.view.WindowInsets;

import androidx.core.graphics.Insets;

public class InsetsBuilderApi29 extends WindowInsetsCompatBuilderImpl {

	public final WindowInsets.Builder platformBuilder;

	public InsetsBuilderApi29() {
		platformBuilder = InsetsBuilderHelper.newBuilder();
	}

	@Override
	public WindowInsetsCompat build() {
		// Runs before the platform builder is built and before the overridden insets array is read
		// on the next lines.
		applyInsetOverrides();
		WindowInsetsCompat compat = WindowInsetsCompat.create(null, platformBuilder.build());
		Insets[] insets = this.insets;
		// The overridden insets are attached to the new compat object after creation, because the
		// platform builder does not carry them.
		compat.impl.setOverriddenInsets(insets);
		return compat;
	}

	@Override
	public void setSystemWindowInsets(Insets insets) {
		InsetsBuilderHelper.setSystemWindowInsets(platformBuilder, insets.toPlatformInsets());
	}

	@Override
	public void setStableInsets(Insets insets) {
		InsetsBuilderHelper.setStableInsets(platformBuilder, insets.toPlatformInsets());
	}

	@Override
	public void setSystemGestureInsets(Insets insets) {
		InsetsBuilderHelper.setSystemGestureInsets(platformBuilder, insets.toPlatformInsets());
	}

	@Override
	public void setMandatorySystemGestureInsets(Insets insets) {
		InsetsBuilderHelper.setMandatorySystemGestureInsets(platformBuilder, insets.toPlatformInsets());
	}

	@Override
	public void setTappableElementInsets(Insets insets) {
		InsetsBuilderHelper.setTappableElementInsets(platformBuilder, insets.toPlatformInsets());
	}

	public InsetsBuilderApi29(WindowInsetsCompat compat) {
		super(compat);
		WindowInsets platformInsets = compat.toWindowInsets();
		// Seeds the builder from the existing insets when they have a platform form; otherwise it
		// starts from an empty builder.
		platformBuilder = platformInsets != null ? InsetsBuilderHelper.newBuilder(platformInsets) : InsetsBuilderHelper.newBuilder();
	}
}
