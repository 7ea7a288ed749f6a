// Stand-in for the Meizu (Flyme) push SDK (com.meizu.cloud.pushsdk, not served): the result of a register call.
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus extends BasicPushStatus {

    public String pushId;

    public RegisterStatus(String code, String message, String pushId) {
        this.code = code;
        this.message = message;
        this.pushId = pushId;
    }
}
