/*
 * Weekly time window made of a day index, a start slot, a length in slots and a resolution giving
 * the number of slots per day. toString converts slot counts to hours and reports an all-zero
 * window as "Any"; equals compares all four fields.
 */
package io.getrelevant.contextengine.interfacelib;

public class SeerTimeWindow {
    public int nDayOfWeek;
    public int nTimeOfDay;
    public int nWindowLength;
    public int nResolution;

    /**
     * All-zero fields are the state that toString reports as "Any".
     */
    public SeerTimeWindow() {
        this.nDayOfWeek=0;
        this.nTimeOfDay=0;
        this.nWindowLength=0;
        this.nResolution=0;
    }

    public SeerTimeWindow(int nDay, int nTime, int nWindow, int nRes) {
        this.nDayOfWeek = nDay;
        this.nTimeOfDay = nTime;
        this.nWindowLength = nWindow;
        this.nResolution = nRes;
    }

    /**
     * Hours per day, used to turn slot counts into hours.
     */
    private static final int HOURS_PER_DAY = 24;

    @Override
    public String toString() {
        String Result = "";
        // Index 0 is Sunday, so nDayOfWeek counts days from Sunday to Saturday.
        String[] dowArray = {"Sunday","Monday","Tuesday","Wednesday",
                "Thursday","Friday","Saturday"};

        if (this.nDayOfWeek==0 && this.nTimeOfDay==0 && this.nWindowLength==0 && this.nResolution==0){
            Result = "Any";
        }else {
            // Each slot lasts 24/nResolution hours; e.g. nResolution 48, nTimeOfDay 18 and
            // nWindowLength 4 give TOD 9.0, Len 2.0 and Res 0.5. The float cast keeps the
            // fractional hours.
            Result = "DOW: " + dowArray[this.nDayOfWeek] + ", " +
                    "TOD: " + this.nTimeOfDay * (float) HOURS_PER_DAY / this.nResolution + ", " +
                    "Len:" + this.nWindowLength * (float) HOURS_PER_DAY / this.nResolution + ", " +
                    "Res:" + (float) HOURS_PER_DAY / this.nResolution;
        }
        return Result;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;

        if (other instanceof SeerTimeWindow) {
            SeerTimeWindow that = (SeerTimeWindow) other;
            result = (that.canEqual(this) && this.nDayOfWeek == that.nDayOfWeek && this.nTimeOfDay == that.nTimeOfDay &&
                    this.nWindowLength == that.nWindowLength && this.nResolution == that.nResolution);
        }
        return result;
    }

    public boolean canEqual(Object other) {
        return (other instanceof SeerTimeWindow);
    }
}
