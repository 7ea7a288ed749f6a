// Stand-in for the Meizu (Flyme) push SDK (com.meizu.cloud.pushsdk, not served): the status of a push call
// ("200" is success).
package com.meizu.cloud.pushsdk.platform.message;

public abstract class BasicPushStatus {

    public String code;
    public String message;
}
