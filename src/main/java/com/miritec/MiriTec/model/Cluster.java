/*
 * Holds a map cluster's center point, item count, geohash and bounding box, exposed only through
 * getters. The class itself never sets a field, and equals and hashCode cover all five fields.
 */
package com.miritec.MiriTec.model;

import java.io.Serializable;

public class Cluster implements Serializable {

    private static final long serialVersionUID = -2268395950485644478L;
    private double latitude;
    private double longitude;
    private int clusterCount;
    private String geohash;
    private ClusterBounds bounds;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getClusterCount() {
        return clusterCount;
    }

    public String getGeohash() {
        return geohash;
    }

    public ClusterBounds getBounds() {
        return bounds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Cluster cluster = (Cluster)o;
        if (clusterCount != cluster.clusterCount) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
        // doubleToLongBits values used in hashCode.
        if (Double.compare(cluster.latitude, latitude) != 0) return false;
        if (Double.compare(cluster.longitude, longitude) != 0) return false;
        return !(bounds != null ? !bounds.equals(cluster.bounds) : cluster.bounds != null) && !(geohash != null ? !geohash.equals(cluster.geohash) : cluster.geohash != null);
    }

    @Override
    public int hashCode() {
        // Starts from the bounds hash and folds in each field with the usual multiply-by-31 step.
        int result = bounds != null ? bounds.hashCode() : 0;
        long temp;
        temp = Double.doubleToLongBits(latitude);
        // XORs the high 32 bits of the double's bit pattern into the low 32 so both halves affect
        // the int hash.
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        result = 31 * result + clusterCount;
        result = 31 * result + (geohash != null ? geohash.hashCode() : 0);
        return result;
    }
}
