package io.getrelevant.contextengine.interfacelib;

/**
 * Query result for generic context query interface.
 *
 */
public class GenericQueryResult {
    public long longResult;
    public String stringResult;

    public GenericQueryResult() {

    }
}
