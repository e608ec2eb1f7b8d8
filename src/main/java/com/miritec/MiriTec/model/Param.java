/*
 * An immutable pair of strings, set once through the constructor.
 */
package com.miritec.MiriTec.model;

public class Param {
    public final String Key;
    public final String Value;

    public Param(String key, String value) {
        this.Key = key;
        this.Value = value;
    }
}
