/*
 * Contract returning the current context as an array of generic results.
 */
package io.getrelevant.contextengine.interfacelib;

public interface GenericContextQueryInterface {
    GenericQueryResult[] GetContext();
}
