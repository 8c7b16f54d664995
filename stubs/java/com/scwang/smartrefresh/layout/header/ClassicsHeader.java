// Stand-in for the SmartRefreshLayout 1.x library (not served): the plain text header.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.internal.ClassicsView;

public class ClassicsHeader extends ClassicsView implements RefreshHeader {

    public ClassicsHeader(Context context) {
        // No last-update time line, unlike the library's ClassicsHeader.
        super(context, new String[]{"下拉可以刷新", "释放立即刷新", "正在刷新...", "刷新完成", "刷新失败"});
    }
}
