/*
 * Declares a single query that returns per-app notification results as an array.
 */
package io.getrelevant.contextengine.interfacelib;

public interface AppNotificationsQueryInterface {
    AppNotificationsQueryResult[] getTopAppsByNotifications(SeerLocation seerLocation, SeerTimeWindow seerTimeWindow, long[] timeRange, int numResults);
}
