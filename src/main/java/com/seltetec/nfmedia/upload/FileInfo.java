package com.seltetec.nfmedia.upload;

import java.util.concurrent.Future;

/** One file in FTPUploadUtil's queue: its status, sizes, last activity time and upload task. */
public class FileInfo {
	private int index;
	private int status;
	private String filePath;
	private long file_size;
	private long real_size;
	private long time_stamp;
	private Future<?> future;

	public FileInfo(int index, int status, String filePath, long fileSize, long realSize, long timeStamp) {
		this.index = index;
		this.status = status;
		this.filePath = filePath;
		this.file_size = fileSize;
		this.real_size = realSize;
		this.time_stamp = timeStamp;
	}

	public int getIndex() {
		return index;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFile_size() {
		return file_size;
	}

	public void setReal_size(long real_size) {
		this.real_size = real_size;
	}

	public long getTime_stamp() {
		return time_stamp;
	}

	public void setTime_stamp(long time_stamp) {
		this.time_stamp = time_stamp;
	}

	public Future<?> getFuture() {
		return future;
	}

	public void setFuture(Future<?> future) {
		this.future = future;
	}
}
