/*
 * Plain data holder for one handler's record of dealing with a complaint, plus the user who
 * appointed that handler and the images attached to the handling. It has only getters and setters
 * with no validation or parsing. Every value, including status and date, is kept as the raw string
 * it was set with. It implements Serializable, so all its fields must serialize too; the image
 * list holds ImageEntity, which does.
 */
package com.welvitor.ui.complaint.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ComplaintDealUserEntity implements Serializable {
    /**
     * A fixed UID keeps earlier serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String dealEventId;
    private String dealUserId;
    private String dealUserName;
    private String dealTel;
    private String dealStatus;
    private String result;
    /**
     * Kept as a string; no date format is checked here.
     */
    private String dealDate;
    private String reviewOpinion;

    /**
     * The appointing user is stored apart from the handling user, so the two can differ.
     */
    private String appointUserId;
    private String appointUserName;

    /**
     * Starts as an empty list, so the getter returns non-null until a setter passes null.
     */
    private List<ImageEntity> dealImageArray = new ArrayList<ImageEntity>();

    public String getDealEventId() {
        return dealEventId;
    }

    public void setDealEventId(String dealEventId) {
        this.dealEventId = dealEventId;
    }

    public String getDealUserId() {
        return dealUserId;
    }

    public void setDealUserId(String dealUserId) {
        this.dealUserId = dealUserId;
    }

    public String getDealUserName() {
        return dealUserName;
    }

    public void setDealUserName(String dealUserName) {
        this.dealUserName = dealUserName;
    }

    public String getDealTel() {
        return dealTel;
    }

    public void setDealTel(String dealTel) {
        this.dealTel = dealTel;
    }

    public String getDealStatus() {
        return dealStatus;
    }

    public void setDealStatus(String dealStatus) {
        this.dealStatus = dealStatus;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDealDate() {
        return dealDate;
    }

    public void setDealDate(String dealDate) {
        this.dealDate = dealDate;
    }

    public List<ImageEntity> getDealImageArray() {
        // Returns the stored list itself, so a caller's changes to it change this entity.
        return dealImageArray;
    }

    public void setDealImageArray(List<ImageEntity> dealImageArray) {
        // Stores the given reference as is; null is accepted.
        this.dealImageArray = dealImageArray;
    }

    public String getReviewOpinion() {
        return reviewOpinion;
    }

    public void setReviewOpinion(String reviewOpinion) {
        this.reviewOpinion = reviewOpinion;
    }

    public String getAppointUserId() {
        return appointUserId;
    }

    public void setAppointUserId(String appointUserId) {
        this.appointUserId = appointUserId;
    }

    public String getAppointUserName() {
        return appointUserName;
    }

    public void setAppointUserName(String appointUserName) {
        this.appointUserName = appointUserName;
    }

}
