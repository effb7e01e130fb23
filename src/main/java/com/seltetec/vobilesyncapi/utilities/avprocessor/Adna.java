/*
 * Declares the native methods of the vobilesync library, which is loaded once when the class is
 * initialised.
 */
package com.seltetec.vobilesyncapi.utilities.avprocessor;

public class Adna {

	static{
		System.loadLibrary("vobilesync");
	}
	
	/**
	 * Check the version of library 
	 */
	public static native double version();
	
	/**
	 * @return 0 if succeed
	 */
	public static native int dnagen(byte[] pcmData, String DNATmpPath, String DNAPath, String dataFilePath);	
	
	public static native void createRecycledTableList(int numPools);
	
	public static native int addTrack(String fileName, int num_bits, boolean isreload, int start, int seconds);
	
	public static native MATCH_INFO match(String audioData, int start, int end, int fp_begin, int fp_end, int num_matches);
	
	public static native void addTable(int index);
	
	public static native void recycleTable();
	
	public static native void destroyTableList();
	
}
