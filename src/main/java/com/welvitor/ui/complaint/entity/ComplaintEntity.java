/*
 * Holds one complaint's fields with plain getters and setters, and is Serializable so it can
 * travel in an Intent.
 */
package com.welvitor.ui.complaint.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One complaint of the user's list, passed to the detail screen under "data".
 */
public class ComplaintEntity implements Serializable {
    /**
     * Kept fixed so a serialized object still reads back after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String riverName;
    /**
     * The label names joined with ";".
     */
    private String content;
    private String date;
    /**
     * lat and lng stay 0.0 until set.
     */
    private double lat;
    private double lng;
    private String address;
    private String descStr;
    private String status;
    /**
     * Starts as an empty list, so getImageArray returns a list unless setImageArray passes null.
     */
    private List<ImageEntity> imageArray = new ArrayList<ImageEntity>();
    /**
     * Stays null until set, unlike imageArray. The elements of both lists are written when this
     * object is serialized, so each must be Serializable or NotSerializableException is thrown.
     */
    private List<ComplaintDealUserEntity> dealUserArray;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRiverName() {
        return riverName;
    }

    public void setRiverName(String riverName) {
        this.riverName = riverName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescStr() {
        return descStr;
    }

    public void setDescStr(String descStr) {
        this.descStr = descStr;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<ImageEntity> getImageArray() {
        return imageArray;
    }

    /**
     * Stores the given list itself, so later changes by the caller show here.
     */
    public void setImageArray(List<ImageEntity> imageArray) {
        this.imageArray = imageArray;
    }

    public List<ComplaintDealUserEntity> getDealUserArray() {
        return dealUserArray;
    }

    public void setDealUserArray(List<ComplaintDealUserEntity> dealUserArray) {
        this.dealUserArray = dealUserArray;
    }
}
