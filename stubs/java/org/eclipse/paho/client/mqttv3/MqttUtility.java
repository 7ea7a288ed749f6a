// Stand-in for MqttUtility, a class the push SDK's own build of Eclipse Paho adds to
// org.eclipse.paho.client.mqttv3 (the served paho mqttv3 1.2.5 has no such class). It keeps the
// Android context the push service hands over before each connect; the served Paho client needs none.
package org.eclipse.paho.client.mqttv3;

import android.content.Context;

public class MqttUtility {

    private static Context mqttContext;

    public static void SetMqttContext(Context context) {
        mqttContext = context == null ? null : context.getApplicationContext();
    }
}
