// Stand-in for the SmartRefreshLayout 1.x library (not served): the refresh layout as its listeners and creators see it.
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.ColorRes;

/**
 * Only one method here; the library's RefreshLayout also declares the setters and finish calls.
 */
public interface RefreshLayout {

    /**
     * Colours of the header and footer, as colour resources: the first is the background, the
     * second the text.
     */
    void setPrimaryColorsId(@ColorRes int... primaryColorId);
}
