/*
 * Describes one image on a complaint. The image either comes from the server or was captured
 * locally, and the entity holds local, remote, ftp and thumbnail paths with flags for local
 * presence, upload state and whether it may be deleted. ImageAdapter reads localPath to decode the
 * image, imgId to find it on delete and isEditMode to decide whether the delete control shows. A
 * new instance counts as remote, not yet found locally, not uploaded and not deletable until the
 * setters change that.
 */
package com.welvitor.ui.complaint.entity;

import java.io.Serializable;

public class ImageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    // from remote or local capture(personal capture)
    private boolean fromRemote = true;
    /**
     * ImageAdapter matches entries by this id when a delete is tapped, so it should be non-null
     * and unique within one list.
     */
    private String imgId;
    private String remotePath;
    /**
     * ImageAdapter decodes the bitmap for a grid cell from this path.
     */
    private String localPath;
    private String hostName;
    private String ftpPath;
    private String thumbPath;
    private String imgName;

    // local image has existed or not
    private boolean isLocalExisted = false;
    // local image has uploaded to remote or not
    private boolean hasUploaded = false;
    // in the status of image could delete or not ?
    private boolean isEditMode = false;

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public boolean isHasUploaded() {
        return hasUploaded;
    }

    public void setHasUploaded(boolean hasUploaded) {
        this.hasUploaded = hasUploaded;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public boolean isFromRemote() {
        return fromRemote;
    }

    /**
     * Must be set to false for a locally captured image, since the field starts as true.
     */
    public void setFromRemote(boolean fromRemote) {
        this.fromRemote = fromRemote;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public boolean isLocalExisted() {
        return isLocalExisted;
    }

    /**
     * The setter drops the "is" prefix while the getter keeps it, following the field name.
     */
    public void setLocalExisted(boolean isLocalExisted) {
        this.isLocalExisted = isLocalExisted;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getFtpPath() {
        return ftpPath;
    }

    public void setFtpPath(String ftpPath) {
        this.ftpPath = ftpPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

}
