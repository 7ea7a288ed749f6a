/*
 * Holds isLimit as an int and limitMsg as text; until they are set, isLimit reads 0 and limitMsg
 * reads null.
 */
package com.galmera.gameplus.impl.object;

public class LimitDataResponse {

    int isLimit;
    String limitMsg;

    public String getLimitMsg() {
        return limitMsg;
    }

    public void setLimitMsg(String limitMsg) {
        this.limitMsg = limitMsg;
    }

    public int getIsLimit() {
        return isLimit;
    }

    public void setIsLimit(int isLimit) {
        this.isLimit = isLimit;
    }
}
