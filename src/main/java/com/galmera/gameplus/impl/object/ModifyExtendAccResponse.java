/*
 * Carries an extend id, a parent id, a name, a description and an app id, each read and written
 * through a plain getter and setter pair with no checks.
 */
package com.galmera.gameplus.impl.object;

public class ModifyExtendAccResponse {

    /**
     * Package-private fields with no initialiser, so the strings are null and appid is 0 until
     * set.
     */
    String extendMid;
    String parentMId;
    String accname;
    String accdesc;
    int appid;

    public String getExtendMid() {
        return extendMid;
    }

    public void setExtendMid(String extendMid) {
        this.extendMid = extendMid;
    }

    public String getParentMId() {
        return parentMId;
    }

    public void setParentMId(String parentMId) {
        this.parentMId = parentMId;
    }

    public String getAccname() {
        return accname;
    }

    public void setAccname(String accname) {
        this.accname = accname;
    }

    public String getAccdesc() {
        return accdesc;
    }

    public void setAccdesc(String accdesc) {
        this.accdesc = accdesc;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }
}
