/*
 * One route of a directions result; Gson fills its legs.
 */
package com.miritec.MiriTec.api.google;

import java.util.List;

public class Route {

    private List<Leg> legs;

    public List<Leg> getLegs() {
        return legs;
    }
}
