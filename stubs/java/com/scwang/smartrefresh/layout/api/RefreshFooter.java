// Stand-in for the SmartRefreshLayout 1.x library (not served): the view shown below the content while pulling up.
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.ColorInt;
import android.view.View;

public interface RefreshFooter {

    View getView();

    /** Background first, then text. */
    void setPrimaryColors(@ColorInt int... colors);

    /** Called while dragging; 1 or more means a release starts loading. */
    void onMoving(float percent);

    void onStart();

    /**
     * The library's onFinish also takes the layout and returns a delay.
     */
    void onFinish(boolean success);
}
