/*
 * Mutable record for one file in the upload queue, or for one entry of a server file list. It
 * holds the queue position and status, the local path, the server id and name, both sizes, the
 * upload date and timestamp, and the Future of the task submitted for the file.
 */
package com.seltetec.common.upload.manager;

import java.io.File;
import java.util.concurrent.Future;

/**
 * 上传队列中的一个文件；服务器的查询结果(JSON数组)也解析成它: file_id, file_name, file_size, real_size, upload_date
 */
public class FileInfo {
	/**
	 * index and filePath have no setters, so only the six-argument constructor can set them.
	 */
	private int index;
	private int status;
	private String filePath;
	private String file_id;
	private String file_name;
	private long file_size;
	private long real_size;
	private String upload_date;
	private long time_stamp;
	/**
	 * Keeps a reference to the submitted task; it is null until setFuture is called.
	 */
	private Future<?> future;

	public FileInfo() {
	}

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

	public String getFile_id() {
		return file_id;
	}

	public void setFile_id(String file_id) {
		this.file_id = file_id;
	}

	/**
	 * 没有设置时取文件路径中的文件名
	 */
	public String getFile_name() {
		// Falls back to the last path segment, e.g. /sdcard/SMCCamera/VID_1_640x480.mp4 gives
		// VID_1_640x480.mp4; with both values null, it returns null.
		if (file_name == null && filePath != null) {
			return new File(filePath).getName();
		}
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public long getFile_size() {
		return file_size;
	}

	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}

	public long getReal_size() {
		return real_size;
	}

	public void setReal_size(long real_size) {
		this.real_size = real_size;
	}

	public String getUpload_date() {
		return upload_date;
	}

	public void setUpload_date(String upload_date) {
		this.upload_date = upload_date;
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
