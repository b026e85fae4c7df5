/*
 * SystemBarController variant that switches the light navigation bar appearance on its Window.
 */
package unnamed;

import android.view.Window;

import androidx.core.view.SoftwareKeyboardControllerCompat;

public final class FullscreenWindowController extends SystemBarController {
    // Light navigation bar: drop translucent navigation, draw the bar background, toggle UI flag 16
    @Override
    public final void setLightNavigationBars(boolean z) {
        Window window = this.window;
        if (z) {
            window.clearFlags(134217728);
            window.addFlags(Integer.MIN_VALUE);
            setSystemUiFlag(16);
            return;
        }
        // Turning it off only unsets flag 16; the window flags changed in the other branch stay as
        // they are.
        unsetSystemUiFlag(16);
    }

    public FullscreenWindowController(Window window, SoftwareKeyboardControllerCompat refHolder) {
        super(window, refHolder);
    }
}
