/*
 * Mutable state label with a weight: it defaults to "Free" with weight 0, prints as
 * "[state,weight]" and compares both fields in equals.
 */
package io.getrelevant.contextengine.interfacelib;

public class SeerState {
    public double dWeight;
    public String dState;

    public SeerState() {
        this.dWeight = 0.0;
        this.dState = "Free";
    }

    /**
     * Argument order is label then weight, the opposite of the field declaration order.
     */
    public SeerState(String dSta, double dWei) {
        this.dWeight = dWei;
        this.dState = dSta;
    }

    public String toString() {
        String Result = "[";

        Result += dState;
        Result += ",";
        Result += dWeight;
        Result += "]";

        return Result;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other instanceof SeerState) {
            SeerState that = (SeerState) other;
            // canEqual is checked on the other object so a subclass can opt out; the label is
            // compared by content with equals.
            result = (that.canEqual(this) && this.dWeight == that.dWeight && this.dState.equals(that.dState));
        }
        return result;
    }

    public boolean canEqual(Object other) {
        return (other instanceof SeerState);
    }
}
