// Stand-in for the Meizu (Flyme) push SDK (com.meizu.cloud.pushsdk, not served): status of a push call.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus extends BasicPushStatus {
}
