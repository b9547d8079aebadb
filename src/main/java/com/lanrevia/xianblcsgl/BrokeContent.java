/*
 * Carries one entry's fourteen string values, covering a submitted part (user, type, text, images,
 * address, time) and a processing part (state, result text, result images, processing time). The
 * constructor sets every field in one call, and afterwards each field can be read or replaced
 * alone through its getter and setter. Nothing here parses or validates, so dates, counts and
 * states stay as whatever text the caller supplied.
 */
package com.lanrevia.xianblcsgl;

public class BrokeContent {


    /**
     * Fields are package-private, so other classes in this package can read and write them
     * directly without going through the setters.
     */
    String brokeId;
    String version;
    String userId;
    String brokeType;
    String brokeContent;
    /**
     * Image text and its count are kept apart, and nothing here keeps brokeImage and
     * brokeImageNumb in agreement, so whoever updates one must update the other.
     */
    String brokeImage;
    String brokeImageNumb;
    String brokeAddress;
    String brokeProcessState;
    String brokeTime;
    /**
     * Result fields have their own setters, so they can be filled in after construction while the
     * submission fields stay as given.
     */
    String brokeProcessResultContent;
    String brokeProcessResultImg;
    String brokeProcessResultImgNumb;
    String brokeProcessTime;

    /**
     * All fourteen parameters are strings assigned in the same order as the field declarations, so
     * swapping two arguments compiles silently; for example, passing brokeTime ninth would store
     * it as brokeProcessState.
     */
    public BrokeContent(String brokeId, String version, String userId, String brokeType, String brokeContent, String brokeImage, String brokeImageNumb, String brokeAddress, String brokeProcessState, String brokeTime, String brokeProcessResultContent, String brokeProcessResultImg, String brokeProcessResultImgNumb, String brokeProcessTime) {
        this.brokeId = brokeId;
        this.version = version;
        this.userId = userId;
        this.brokeType = brokeType;
        this.brokeContent = brokeContent;
        this.brokeImage = brokeImage;
        this.brokeImageNumb = brokeImageNumb;
        this.brokeAddress = brokeAddress;
        this.brokeProcessState = brokeProcessState;
        this.brokeTime = brokeTime;
        this.brokeProcessResultContent = brokeProcessResultContent;
        this.brokeProcessResultImg = brokeProcessResultImg;
        this.brokeProcessResultImgNumb = brokeProcessResultImgNumb;
        this.brokeProcessTime = brokeProcessTime;
    }

    /**
     * Getters return the stored references unchanged, including null when the constructor received
     * null.
     */
    public String getBrokeId() {
        return brokeId;
    }

    public String getVersion() {
        return version;
    }

    public String getUserId() {
        return userId;
    }

    public String getBrokeType() {
        return brokeType;
    }

    public String getBrokeContent() {
        return brokeContent;
    }

    public String getBrokeImage() {
        return brokeImage;
    }

    public String getBrokeImageNumb() {
        return brokeImageNumb;
    }

    public String getBrokeAddress() {
        return brokeAddress;
    }

    public String getBrokeProcessState() {
        return brokeProcessState;
    }

    public String getBrokeProcessResultContent() {
        return brokeProcessResultContent;
    }

    public String getBrokeProcessResultImg() {
        return brokeProcessResultImg;
    }

    public String getBrokeProcessResultImgNumb() {
        return brokeProcessResultImgNumb;
    }

    public String getBrokeProcessTime() {
        return brokeProcessTime;
    }

    public String getBrokeTime() {
        return brokeTime;
    }

    public void setBrokeAddress(String brokeAddress) {
        this.brokeAddress = brokeAddress;
    }

    public void setBrokeContent(String brokeContent) {
        this.brokeContent = brokeContent;
    }

    public void setBrokeId(String brokeId) {
        this.brokeId = brokeId;
    }

    public void setBrokeImage(String brokeImage) {
        this.brokeImage = brokeImage;
    }

    public void setBrokeImageNumb(String brokeImageNumb) {
        this.brokeImageNumb = brokeImageNumb;
    }

    public void setBrokeProcessResultContent(String brokeProcessResultContent) {
        this.brokeProcessResultContent = brokeProcessResultContent;
    }

    public void setBrokeProcessResultImg(String brokeProcessResultImg) {
        this.brokeProcessResultImg = brokeProcessResultImg;
    }

    public void setBrokeProcessResultImgNumb(String brokeProcessResultImgNumb) {
        this.brokeProcessResultImgNumb = brokeProcessResultImgNumb;
    }

    public void setBrokeProcessState(String brokeProcessState) {
        this.brokeProcessState = brokeProcessState;
    }

    public void setBrokeProcessTime(String brokeProcessTime) {
        this.brokeProcessTime = brokeProcessTime;
    }

    public void setBrokeTime(String brokeTime) {
        this.brokeTime = brokeTime;
    }

    public void setBrokeType(String brokeType) {
        this.brokeType = brokeType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
