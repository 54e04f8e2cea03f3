package com.welvitor.ui.quality.entity;

/**
 * A water-quality point, or with cityData an area's count of points. Its cluster tag is its
 * level.
 */
public class WaterPointEntity extends PointEntity {
    private int type;
    private int level;

    @Override
    public int getItemTag() {
        return level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
