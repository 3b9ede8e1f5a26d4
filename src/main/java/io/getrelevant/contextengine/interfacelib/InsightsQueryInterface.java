/*
 * Contract returning insights as an array of InsightsQueryResult records.
 */
package io.getrelevant.contextengine.interfacelib;

public interface InsightsQueryInterface {
    InsightsQueryResult[] GetInsights();
}
