/*
 * Holds a mutable width and height pair, compared by value against two ints or another MSize, with
 * a copy that ignores null.
 */
package com.seltetec.common.utils;

public class MSize {
	public int width;
	public int height;
	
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
		if (s == null)
			return false;
		
		return equals(s.width, s.height);
	}
	
	public void copy(MSize s) {
		if (s != null) {
			width = s.width;
			height = s.height;
		}
	}
	
	public String toString() {
		return new String("MSize: width = " + width + " height= " + height);
	}
}
