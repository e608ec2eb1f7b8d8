/*
 * Holds the names of two app-specific permissions as string constants for code to refer to.
 */
package com.miritec.MiriTec;

public final class Manifest {
	public static final class permission {
        public static final String C2D_MESSAGE = "com.miritec.MiriTec.permission.C2D_MESSAGE";
        public static final String UA_DATA = "com.miritec.MiriTec.permission.UA_DATA";
    }
}
