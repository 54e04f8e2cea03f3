package com.welvitor.ui.quality.entity;

/**
 * A pollution source, or with cityData an area's count of sources. typeId "1" is waste water and
 * "2" waste gas; itemTag picks its icon.
 */
public class CompanyPointEntity extends PointEntity {
    private boolean standards;
    private String pollutionTypeId;
    private String typeId;
    private int itemTag;

    @Override
    public int getItemTag() {
        return itemTag;
    }

    public void setItemTag(int itemTag) {
        this.itemTag = itemTag;
    }

    public boolean isStandards() {
        return standards;
    }

    public void setStandards(boolean standards) {
        this.standards = standards;
    }

    public String getPollutionTypeId() {
        return pollutionTypeId;
    }

    public void setPollutionTypeId(String pollutionTypeId) {
        this.pollutionTypeId = pollutionTypeId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
