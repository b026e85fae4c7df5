/*
 * Callback told which NestedScrollView changed its scroll position.
 */
package unnamed;

import androidx.core.widget.NestedScrollView;

public interface ScrollListener {
    void onScrollChanged(NestedScrollView nestedScrollView);
}
