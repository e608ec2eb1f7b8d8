/*
 * An immutable width and height whose equals and hashCode both use the two values, so equal sizes
 * can key a map.
 */
package com.miritec.MiriTec.model;

/**
 * Width and height of an image, compared by value.
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Size size = (Size) o;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        // For example, 2x3 gives 31*2+3 = 65. Distinct sizes can collide, such as 1x0 and 0x31
        // both giving 31; equals still tells them apart.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return "Size{" + width + "x" + height + '}';
    }
}
