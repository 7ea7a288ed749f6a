// Stand-in for the Meizu (Flyme) push SDK (com.meizu.cloud.pushsdk, not served): how a notification looks.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
}
