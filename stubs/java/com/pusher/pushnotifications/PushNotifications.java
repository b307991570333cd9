/*
 * Plain stand-in for Pusher's push notifications, a remote service that needs Google Play
 * services. It keeps the device's interests in memory and delivers nothing.
 */
package com.pusher.pushnotifications;

import android.content.Context;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class PushNotifications {
    private static final Set<String> interests = Collections.synchronizedSet(new TreeSet<String>());

    private PushNotifications() {
    }

    public static void start(Context context, String instanceId) {
    }

    public static void subscribe(String interest) {
        interests.add(interest);
    }

    public static void unsubscribe(String interest) {
        interests.remove(interest);
    }

    public static void unsubscribeAll() {
        interests.clear();
    }

    public static Set<String> getDeviceInterests() {
        return new TreeSet<>(interests);
    }
}
