/*
 * Plain holder for CPU description values, all public and starting at zero, with hardware starting
 * at null.
 */
package com.arcsoft.SMCCamera.utils;

public class ArcCPUInfo {
	
	public long mCPUFeatures; 
	public long mCPUImplementer; 
	public long mCPUVariant; 
	public long mCPUPart; 
	public long mCPURevision; 
	public long mArchitecture; 
	public String hardware;
	public long maxFreq;
	
	public ArcCPUInfo() {
		 mCPUFeatures = 0; 
		 mCPUImplementer = 0; 
		 mCPUVariant = 0; 
		 mCPUPart = 0; 
		 mCPURevision = 0; 
		 mArchitecture = 0; 
		 hardware = null;
		 maxFreq = 0;
	}
}
