/*
 * Holds a status code, a point count, a centroid location and a rectangular box for one point of
 * interest, with SeerBounds nested as the box type; the outer toString folds in the centroid and
 * box strings.
 */
package io.getrelevant.contextengine.interfacelib;

public class PointOfInterestInfo {
    public int nStatus;
    public int numPoints;
    public SeerLocation Centroid;
    public SeerBounds Bounds;

    public PointOfInterestInfo()
    {
        this.nStatus = 0;
        this.numPoints = 0;
        this.Centroid = null;
        this.Bounds = null;
    }
    /**
     * Unlike the no-argument form, this fills Centroid and Bounds with new default objects, so
     * their fields can be read without a null check.
     */
    public PointOfInterestInfo(int nStatus)
    {
        this.nStatus = nStatus;
        this.numPoints = 0;
        this.Centroid = new SeerLocation();
        this.Bounds = new SeerBounds();
    }
    /**
     * nStatus is not set here, so it keeps Java's default of 0.
     */
    public PointOfInterestInfo(int numPoints, SeerLocation centroid, SeerBounds bounds) {
        this.numPoints = numPoints;
        Centroid = centroid;
        Bounds = bounds;
    }

    /**
     * A null Centroid or Bounds prints as "null" rather than throwing.
     */
    public String toString() {
        return "POIInfo Status = " + this.nStatus + ", " +
                "NumPoints = " + this.numPoints + ", " +
                "Centroid = " + this.Centroid + ", " +
                "Bounds = " + this.Bounds;
    }

    public static class SeerBounds {
        public double dTop, dLeft, dBottom, dRight;

        public SeerBounds() {
            this.dTop = 0;
            this.dLeft = 0;
            this.dBottom = 0;
            this.dRight = 0;
        }

        public SeerBounds(double dTop, double dLeft, double dBottom, double dRight) {
            this.dTop = dTop;
            this.dLeft = dLeft;
            this.dBottom = dBottom;
            this.dRight = dRight;
        }

        public String toString() {
            return "[" +this.dTop+ "," +this.dLeft+ "," +this.dBottom+ "," +this.dRight+ "]";
        }
    }
}
