// Stand-in for the SmartRefreshLayout 1.x library (not served): the view shown above the content while pulling down.
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.ColorInt;
import android.view.View;

public interface RefreshHeader {

    View getView();

    /** Background first, then text. */
    void setPrimaryColors(@ColorInt int... colors);

    /** Called while dragging; 1 or more means a release starts the refresh. */
    void onMoving(float percent);

    void onStart();

    /**
     * The library's onFinish also takes the layout and returns a delay.
     */
    void onFinish(boolean success);
}
