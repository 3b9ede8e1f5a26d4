/*
 * Contract ranking visited URLs by visit count for a location and time window.
 */
package io.getrelevant.contextengine.interfacelib;

public interface BrowserHistoryQueryInterface {
    BrowserHistoryQueryResult GetTopURLsByTimesVisited (SeerLocation seerLocation, SeerTimeWindow seerTimeWindow, int numResults);
}
