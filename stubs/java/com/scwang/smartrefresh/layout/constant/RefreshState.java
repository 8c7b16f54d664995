// Stand-in for the SmartRefreshLayout 1.x library (not served): the layout's states that its callers read.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    /**
     * The library has more states, such as pulling and releasing.
     */
    None, Refreshing, Loading
}
