/*
 * Contract returning the current state as an array of StateQueryResult.
 */
package io.getrelevant.contextengine.interfacelib;

public interface StateContextQueryInterface {
    StateQueryResult[] GetCurrentState();
}
