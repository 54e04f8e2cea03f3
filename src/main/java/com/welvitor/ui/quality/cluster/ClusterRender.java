package com.welvitor.ui.quality.cluster;

import android.graphics.drawable.Drawable;

/**
 * 每个聚合点的绘制样式
 */

public interface ClusterRender {
    /**
     * 返回聚合点绘制用的drawable
     */
    public Drawable getDrawable(Cluster cluster);
}
