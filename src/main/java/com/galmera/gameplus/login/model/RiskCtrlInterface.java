/*
 * Callbacks that show an image code or a quick validation step for a phone login.
 */
package com.galmera.gameplus.login.model;

public interface RiskCtrlInterface {
    /**
     * 显示图形验证码
     */
    public void showImageCode(String imgUrl, String pollToken, String subAppid, String phoneNum);

    /**
     * 显示快速验证
     */
    public void showQuickValidate(String gatewayUrl, String pollToken, String subAppid, String phoneNum, String validateWays, String extra);
}
