/*
 * Holds the four edges of a latitude and longitude box as plain settable doubles. Nothing here
 * checks that each minimum is below its maximum, so callers must keep that order themselves.
 * equals and hashCode cover all four edges using the doubles' exact bit patterns.
 */
package com.miritec.MiriTec.model;

import java.io.Serializable;

public class ClusterBounds implements Serializable {
    private double maxLongitude;
    private double minLatitude;
    private double minLongitude;
    private double maxLatitude;

    public double getMaxLongitude() {
        return maxLongitude;
    }

    public void setMaxLongitude(double maxLongitude) {
        this.maxLongitude = maxLongitude;
    }

    public double getMinLatitude() {
        return minLatitude;
    }

    public void setMinLatitude(double minLatitude) {
        this.minLatitude = minLatitude;
    }

    public double getMinLongitude() {
        return minLongitude;
    }

    public void setMinLongitude(double minLongitude) {
        this.minLongitude = minLongitude;
    }

    public double getMaxLatitude() {
        return maxLatitude;
    }

    public void setMaxLatitude(double maxLatitude) {
        this.maxLatitude = maxLatitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClusterBounds that = (ClusterBounds)o;

        // Double.compare makes NaN equal to NaN and keeps 0.0 apart from -0.0, in line with the
        // bit-based hash.
        if (Double.compare(that.maxLatitude, maxLatitude) != 0) return false;
        if (Double.compare(that.maxLongitude, maxLongitude) != 0) return false;
        if (Double.compare(that.minLatitude, minLatitude) != 0) return false;
        if (Double.compare(that.minLongitude, minLongitude) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(maxLongitude);
        // Each double's 64-bit pattern is folded into 32 bits by XORing its high half into its low
        // half, then mixed in with a factor of 31.
        int result = (int)(temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(minLatitude);
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(minLongitude);
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(maxLatitude);
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        return result;
    }
}
