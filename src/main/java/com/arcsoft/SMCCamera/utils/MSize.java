/*
 * A mutable width and height pair used by the size helpers. equals compares both fields against
 * another MSize or a given width and height, returning false for a null MSize, and copy ignores
 * null.
 */
package com.arcsoft.SMCCamera.utils;

public class MSize {
    public MSize() {
    }

    public MSize(int cx, int cy) {
        width = cx;
        height = cy;
    }

    public boolean equals(int w, int h) {
        return (width == w && height == h);
    }

    public boolean equals(MSize s) {
        return (s != null) ? equals(s.width, s.height) : false;
    }

    public void copy(MSize s) {
        if (s != null) {
            width = s.width;
            height = s.height;
        }
    }

    @Override
    public String toString() {
        return new String("MSize: width = " + width + " height= " + height);
    }

    public int width;
    public int height;
}
