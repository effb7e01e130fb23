/*
 * Callbacks through which the uploader reports results, status changes and byte progress for each
 * file path.
 */
package com.seltetec.nfmedia.upload;

public interface IUploadListener {
	
	public void onResult(String uploadFilePath, int errCode, String error);
	
	public void onUpdateStatus(String uploadFilePath, int status);
	
	public void onUpdateProgress(String uploadFilePath, long fileSize, long actualSize);

}
