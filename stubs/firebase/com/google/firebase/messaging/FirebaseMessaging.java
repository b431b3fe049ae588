/*
 * Stand-in for Google's push service (firebase-messaging), whose topics and tokens live on
 * Google's servers and can't be had here. It keeps the subscribed topics and a token generated
 * once in memory.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps topics and one random token in memory, returning directly where Firebase returns Tasks.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private final Set<String> mTopics = new LinkedHashSet<>();
    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void subscribeToTopic(String topic) {
        mTopics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        mTopics.remove(topic);
    }

    /** This device's push token. */
    public String getToken() {
        return mToken;
    }

    public Set<String> getSubscribedTopics() {
        return mTopics;
    }
}
