/*
 * Holds the common fields of a server reply as text, each starting as "" so its getter returns a
 * non-null value unless a setter stores null; the setters that take a value store it unchecked.
 */
package com.galmera.gameplus.impl.object;

public class GeneralModel {
    /**
     * The fields are package-private, so classes in this package can read and write them without
     * the accessors.
     */
    String result ="";
    String message ="";
    String existAppMid = "";
    /**
     * checkCodeGuid and checkCodeUrl are plain text that is set and read independently; nothing
     * here keeps the two in step.
     */
    String checkCodeGuid = "";
    String checkCodeUrl = "";
    String nextAction = "";

    String imagecodeType = "";
    /**
     * sdg_height and sdg_width are held as strings with no parsing here, so a caller that needs
     * numbers converts them itself.
     */
    String sdg_height = "";
    String sdg_width = "";

    public String getSdg_height() {
        return sdg_height;
    }

    public void setSdg_height(String sdg_height) {
        this.sdg_height = sdg_height;
    }

    public String getSdg_width() {
        return sdg_width;
    }

    public void setSdg_width(String sdg_width) {
        this.sdg_width = sdg_width;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExistAppMid() {
        return existAppMid;
    }

    public void setExistAppMid(String existAppMid) {
        this.existAppMid = existAppMid;
    }

    public String getCheckCodeGuid() {
        return checkCodeGuid;
    }

    public void setCheckCodeGuid(String checkCodeGuid) {
        this.checkCodeGuid = checkCodeGuid;
    }

    public String getCheckCodeUrl() {
        return checkCodeUrl;
    }

    public void setCheckCodeUrl(String checkCodeUrl) {
        this.checkCodeUrl = checkCodeUrl;
    }

    public String getNextAction() {
        return nextAction;
    }

    public void setNextAction(String nextAction) {
        this.nextAction = nextAction;
    }

    public String getImagecodeType() {
        return imagecodeType;
    }

    public void setImagecodeType() {
        this.imagecodeType = imagecodeType;
    }
}
