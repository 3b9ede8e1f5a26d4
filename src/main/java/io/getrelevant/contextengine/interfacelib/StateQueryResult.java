package io.getrelevant.contextengine.interfacelib;

/**
 * Current state of the user including weights and duration to the state.
 *
 */
public class StateQueryResult {
    public String nState;
    public double nWeight;
    public String stateDurationExplanation;

    public String stateDescription;
    public StateQueryResultRecord[] results;

    public StateQueryResult() {
    }

    public static class StateQueryResultRecord {
        public String state;
        public double weight;

        public StateQueryResultRecord() {
            // Empty constructor.
        }
    }
}
