package com.seltetec.nfmedia.upload;

/** One file in FTPUploadUtil's queue: the common upload manager's file entry. */
public class FileInfo extends com.seltetec.common.upload.manager.FileInfo {

	public FileInfo(int index, int status, String filePath, long fileSize, long realSize, long timeStamp) {
		super(index, status, filePath, fileSize, realSize, timeStamp);
	}
}
