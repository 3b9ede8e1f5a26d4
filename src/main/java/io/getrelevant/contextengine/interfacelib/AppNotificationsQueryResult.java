/*
 * Plain holder pairing an app's identifier and name with an interaction count.
 */
package io.getrelevant.contextengine.interfacelib;

public class AppNotificationsQueryResult {
    public int numInteractions;
    public String appIdentifier;
    public String appName;

    public AppNotificationsQueryResult() {

    }
}
