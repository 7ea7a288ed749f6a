/*
 * Implements the platform API as a set of empty operations behind a lazily created shared instance
 * obtained from getInstance. Every void method has an empty body, whether it is a lifecycle hook,
 * login, payment, configuration or extension call, so no Callback passed in is ever invoked. The
 * key handlers return false and every String getter returns null, so callers must cope with null
 * channel and device values. The class holds no state besides the shared instance.
 */
package com.velrizo.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Map;

public class GHomeProxy implements IGHomeApi {
    /**
     * Shared instance; it stays null until the first call to getInstance.
     */
    private static GHomeProxy instance;
    public static GHomeProxy getInstance() {
        // The instance is created on the first request and reused on every later call. The class
        // has no fields of its own, so any instance behaves the same.
        if (instance == null) {
            instance = new GHomeProxy();
        }
        return instance;
    }

    @Override
    public void create(Activity activity) {

    }

    @Override
    public void start(Activity activity) {

    }

    @Override
    public void stop(Activity activity) {

    }

    @Override
    public void pause(Activity activity) {

    }

    @Override
    public void resume(Activity activity) {

    }

    @Override
    public void restart(Activity activity) {

    }

    @Override
    public void destroy(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {

    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Returns false for every key code, so a caller that reads the result as whether the key
        // was handled will treat it as unhandled.
        return false;
    }

    @Override
    public boolean onKeyUp(Activity activity, int keyCode, KeyEvent event) {
        // Gives the same false result as onKeyDown, for every key release.
        return false;
    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    /**
     * The appId is ignored and the callback is never called, so this implementation never reports
     * that initialization succeeded.
     */
    @Override
    public void initialize(Activity activity, String appId, Callback callback) {

    }

    @Override
    public void login(Activity activity, Callback callback) {

    }

    @Override
    public void logout(Activity activity, Callback callback) {

    }

    /**
     * Neither pay overload starts a payment or calls back, and the second overload ignores
     * gameOrderNo as well.
     */
    @Override
    public void pay(Activity activity, String productId, String productName, String productPrice, String productDesc, Callback callback) {

    }

    @Override
    public void pay(Activity activity, String productId, String productName, String productPrice, String productDesc, String gameOrderNo, Callback callback) {

    }

    @Override
    public void switchAccount(Activity activity, Callback callback) {

    }

    @Override
    public void kickOff(Activity activity) {

    }

    @Override
    public void getAreaConfig(Activity activity, Callback callback) {

    }

    @Override
    public void getProductConfig(Activity activity, Callback callback) {

    }

    @Override
    public String getGHomeDeviceId(Activity activity) {
        // No device id is derived from the activity, so the result is always null.
        return null;
    }

    @Override
    public void loginArea(Activity activity, String sysCode) {

    }

    @Override
    public void loginArea(Activity activity, String sysCode, String gameAreaId) {

    }

    @Override
    public void changeThirdBindPhone(Activity activity, String token, Callback callback) {

    }

    @Override
    public void getAgreement(Activity activity, String accessToken, Callback callback) {

    }

    @Override
    public String getChannelCode() {
        // The channel getters all return null, with or without a Context argument.
        return null;
    }

    @Override
    public String getApplicationChannel() {
        return null;
    }

    @Override
    public String getApplicationChannel(Context context) {
        return null;
    }

    @Override
    public String getApplicationSuperChannel() {
        return null;
    }

    @Override
    public String getApplicationSuperChannel(Context context) {
        return null;
    }

    @Override
    public void getAgreementContent(Activity activity, String agreementName, Callback callback) {

    }

    @Override
    public void showFloatIcon(Activity activity, boolean show, int position) {

    }

    /**
     * Any extendType is ignored, including the EXTEND_COMMAND values the interface declares, and
     * so are extendData and callback.
     */
    @Override
    public void doExtend(Activity activity, int extendType, Map<String, String> extendData, Callback callback) {

    }

    @Override
    public void getTicket(Activity activity, String appId, String userAccessToken, Callback callback) {

    }

    /**
     * The flag is not stored, so setting the release environment has no effect on later calls;
     * setGameEngine likewise drops its engine name.
     */
    @Override
    public void setReleaseEnvironment(boolean isRelease) {

    }

    @Override
    public void setGameEngine(String engine) {

    }

    /**
     * No QR code scan is started and the callback is not called.
     */
    @Override
    public void scanQRCode(Activity activity, String pageFrom, Callback callback) {

    }
}
