package com.duoyou.develop.utils;

import android.content.Context;
import android.graphics.Color;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class SmartRefreshHelper {

    /**
     * Every SmartRefreshLayout without its own header or footer gets the classic ones.
     */
    public static void initRefresh() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    /**
     * A classic header drawn in the given background and accent colours, e.g. "#EDEDED", "#893DC6".
     */
    public static void initClassicsHeader(Context context, SmartRefreshLayout layout, String bgColor, String accentColor) {
        if (layout == null) return;
        ClassicsHeader header = new ClassicsHeader(context);
        header.setPrimaryColors(Color.parseColor(bgColor), Color.parseColor(accentColor));
        layout.setRefreshHeader(header);
    }

    /**
     * Ends a running refresh or load more.
     */
    public static void finishLoadData(SmartRefreshLayout layout) {
        if (layout == null) return;
        layout.finishRefresh();
        layout.finishLoadMore();
    }
}
