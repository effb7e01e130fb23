/*
 * Uploads local files to an FTP server on a fixed pool of five worker threads, tracking each job
 * as a FileInfo in a shared queue and reporting progress, status and results to registered
 * listeners. uploadFtp checks the file, rejects a path that is already queued, enqueues a new
 * record and submits a Runnable. The worker connects and logs in, then resumes or restarts against
 * any same-named remote file and streams the bytes, optionally throttled. A watchdog thread
 * started in the constructor cancels jobs whose timestamp has gone stale. Removing a record from
 * the queue ends its job, because workers check queue membership between steps and quit once the
 * record is gone.
 */
package com.seltetec.nfmedia.upload;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 通过FTP上传文件<br>
 */
public class FTPUploadUtil {
	
	/**
	 * Each read from the local file and each write to the FTP stream moves at most 4096 bytes.
	 */
	private static final int BUFFER_SIZE = 1024 * 4;
	private static final String TAG = "FTPUploadUtil";
	
	/**
	 * Length in milliseconds of one throttling window.
	 */
	private static final int PER_SECOND = 1000;
	
	/**
	 * Counter behind getIndex; the first task gets 1.
	 */
	private int index;
	/**
	 * Gates only the error log line in onUploadError.
	 */
	public static boolean DEBUG = true;
	/**
	 * Queue of live jobs, read and modified by callers, workers and the watchdog; a job counts as
	 * alive only while its record is in here.
	 */
	private BlockingQueue<FileInfo> mUpLoadingList = new LinkedBlockingQueue<FileInfo>();
	private BlockingQueue<IUploadListener> mRequestListenerList = new LinkedBlockingQueue<IUploadListener>();
	
	/**
	 * Jobs beyond five wait in the executor queue as IDLE with timestamp 0, which the watchdog
	 * ignores.
	 */
	private ExecutorService mThreadpool = Executors.newFixedThreadPool(5);
	private volatile boolean mWatchRunning = true;
	/**
	 * Fifteen seconds, used both as the FTP data timeout and as the watchdog's stall limit.
	 */
	private static final int TIME_OUT = 1000 * 15;	
	private Thread mWatchThread;
	/**
	 * Bytes per second; 0 means no limit. It only applies to uploads submitted with limitSpeed
	 * true.
	 */
	private long mLimitSpeed = 0;
	
	/**
	 * Scratch list the watchdog refills on every pass.
	 */
	private BlockingQueue<FileInfo> mTimeoutList = new LinkedBlockingQueue<FileInfo>();
	
	/**
	 * Values stored on FileInfo and passed to listeners through onUpdateStatus.
	 */
	public class Status{
		/** 空闲、准备*/
		public static final int IDLE = 201; 
		/** 上传中*/
		public static final int RUNNING = 202; 
		/** 中断*/
		public static final int STOP = 203;
	}		
	
	/**
	 * Codes passed to listeners through onResult; ERROR_NONE (0) means success and the rest are
	 * negative.
	 */
	public class ErrorCode{
		/** 文件不存在*/
		public static final int ERROR_FILE_NOT_EXIST = -101; 
		/** sd卡错误*/
		public static final int ERROR_SD_CARD_ERROR = -102; 
		/** 文件正在上传中*/
		public static final int ERROR_FILE_IS_UPLOADING = -103; 
		/** 文件正在停止中*/
		public static final int ERROR_FILE_IS_STOPPING = -104; 
		/** 文件处于等待状态*/
		public static final int ERROR_FILE_IS_WAITTING = -105; 
		/** 任务列表中找不到本任务*/
		public static final int ERROR_TASK_IS_REMOVED = -106; 
		/** ftp连接不上*/
		public static final int ERROR_FTP_CONNECT = -107; 
		/** 服务器错误*/
		public static final int ERROR_SERVER = -108; 
		/** 超时*/
		public static final int ERROR_TIME_OUT = -109;
		
		public static final int ERROR_NONE = 0;
		/** 未知错误*/
		public static final int ERROR_ERROR = -1; 
	}	
	
	/**
	 * The watchdog runs from construction until dispose.
	 */
	public FTPUploadUtil() {
		startWatch();
	}
	
	/**
	 * Description：设置上传限速<br>
	 * @param limit
	 */
	public void setLimitSpeed(long limit) {
		// Zero and negative values are ignored, so this method cannot turn throttling back off.
		if (limit > 0) {
			this.mLimitSpeed = limit;
		}
	}
	
	/**
	 * About every 100 ms, scans the live jobs and cancels each one whose timestamp is older than
	 * TIME_OUT. Workers refresh the timestamp at start and after every chunk, so only a stalled
	 * transfer expires.
	 */
	private void startWatch() {
		mWatchThread = new Thread() {
			public void run() {
				while(mWatchRunning) {
					try {
						// Clearing first means each pass handles only the jobs that expired in
						// that pass.
						mTimeoutList.clear();
						long time_stamp = System.currentTimeMillis();
						if (!mUpLoadingList.isEmpty()) {
							for (FileInfo info : mUpLoadingList) {
								if (info ==  null) {
									break;
								}
								
								// A timestamp of 0 marks a job that has not started yet. With a
								// stamp of 1000 and now 16001, the gap is 15001 > 15000, so the
								// job times out.
								if (info.getTime_stamp() > 0 && 
										(time_stamp - info.getTime_stamp() > TIME_OUT)) {
									block(info);
									mTimeoutList.add(info);
								}
							}
							
							for (FileInfo info : mTimeoutList) {
								block(info);
								// Removing the record makes any worker still running on this job
								// stop at its next membership check.
								mUpLoadingList.remove(info);
							}
						}
						
						sleep(100);
						
					} catch (Exception e) {
						// Errors are logged and the loop carries on, so one failed pass does not
						// end the watchdog.
						e.printStackTrace();
						Log.e(TAG, "mWatchThread error, " + e.getMessage());
					} 
				}
			};
		};
		mWatchThread.start();
	}
	
	public void registerListener(IUploadListener listener) {
		// The lock makes the check-then-add atomic, so a listener is never added twice; the same
		// lock is held while callbacks are dispatched.
		synchronized (mRequestListenerList) {
			if (!mRequestListenerList.contains(listener)) {
				mRequestListenerList.add(listener);
			}
		}
	}
	
	public void unRegisterListener(IUploadListener listener) {
		synchronized (mRequestListenerList) {
			if (mRequestListenerList.contains(listener)) {
				mRequestListenerList.remove(listener);
			}
		}
	}
	
	/**
	 * Clearing the queue ends every job, shutdownNow interrupts the running workers, and the watch
	 * loop exits after its current sleep. The instance cannot be reused afterwards.
	 */
	public void dispose() {
		mUpLoadingList.clear();
		mRequestListenerList.clear();
		mWatchRunning = false;
		mThreadpool.shutdownNow();
	}
	
	/**
	 * @Description：上传文件到ftp<br>
	 * @param ftpURL
	 * @param ftpport
	 * @param username
	 * @param pwd
	 * @param filePath
	 * @param saveName
	 * @param savePath
	 * @param restart
	 * @return 任务序号，失败返回-1
	 */
	public int uploadFtp(String ftpURL, int ftpport, String username, 
			  				String pwd, String filePath, String saveName, 
			  				String savePath, boolean restart) {
		return uploadFtp(ftpURL, ftpport, username, pwd, filePath, saveName, savePath, restart, false);
	}
	
	/**
	 * @Description：上传文件到ftp<br>
	 * @param ftpURL
	 * @param ftpport
	 * @param username
	 * @param pwd
	 * @param filePath
	 * @param saveName
	 * @param savePath
	 * @param restart
	 * @param limitSpeed
	 * @return 任务序号，失败返回-1
	 */
	public int uploadFtp(String ftpURL, int ftpport, String username,
			  				String pwd, String filePath, String saveName, 
			  				String savePath, boolean restart, boolean limitSpeed) {
		// checkFile and handleRunning report their own errors to listeners before this method
		// returns -1.
		if (checkFile(filePath)) {
			File uploadFile = new File(filePath);	
			// A path that is already queued is rejected whatever its status, with an error code
			// chosen by that status.
			if (!handleRunning(filePath, uploadFile.length())) {
				return -1;
			}
			FileInfo info = addUploadFile(filePath, uploadFile.length());
			if (info != null) {
				// mLimitSpeed is read now, so a later setLimitSpeed does not affect this job.
				if (limitSpeed) {
					info.setFuture(
							mThreadpool.submit(startUploadFileFtp(ftpURL, ftpport, username, pwd, info, 
									saveName, savePath, restart, mLimitSpeed)));	
				} else {
					info.setFuture(
							mThreadpool.submit(startUploadFileFtp(ftpURL, ftpport, username, pwd, info, 
									saveName, savePath, restart)));	
				}		
				return info.getIndex();
			}

		}
		
		return -1;
	}	
	
	/**
	 * @Description：停止上传<br>
	 * @param filePath
	 */
	public void stopUpload(String filePath) {
		// Only marks the job STOP. The worker sees the mark at its next isUploadStop check, then
		// reports STOP and removes the job. An unknown path does nothing.
		for(FileInfo info : mUpLoadingList) {
			if (filePath.equals(info.getFilePath())) {
				info.setStatus(Status.STOP);
				break;
			}
		}
	}
	
	private Runnable startUploadFileFtp(final String ftpUrl, final int ftpport,
			final String username, final String pwd, final FileInfo info,
			final String saveName, final String savePath, final boolean restart) {
		
		// A limit of 0 disables throttling.
		return startUploadFileFtp(ftpUrl, ftpport, username, pwd, info, saveName, savePath, restart, 0);
	}
	
	private Runnable startUploadFileFtp(final String ftpUrl, final int ftpport,
			final String username, final String pwd, final FileInfo info,
			final String saveName, final String savePath, final boolean restart, final long limit) {

		
		return new Runnable() {

			@Override
			public void run() {
				FTPClient ftp = null;
				RandomAccessFile raf = null;
				OutputStream out = null;	
				String filePath = null;
				boolean success = false;
				try {
					filePath = info.getFilePath();				
					// Returns false if the job was stopped or removed while it waited in the pool.
					if (onUploadStart(info)) {
						ftp = new FTPClient();
						ftp.connect(ftpUrl, ftpport);
						ftp.setDataTimeout(TIME_OUT);
						int reply = ftp.getReplyCode();
						boolean isConnect = true;
						// Login is only tried after a positive greeting reply.
						if (!FTPReply.isPositiveCompletion(reply)) {
							isConnect = false;
						}
						if (isConnect) {
							isConnect = ftp.login(username, pwd);
						}
						if (!isConnect) {
							// The record is removed before the result is reported, so a listener
							// can resubmit the same path from inside the callback.
							removeUploadFile(info);
							onResult(filePath, ErrorCode.ERROR_FTP_CONNECT, "ftp connect error");
						} else {
							ftp.enterLocalPassiveMode();
							ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
							// The name is encoded to GBK bytes, then wrapped as an ISO-8859-1
							// string so that each byte passes through as one character.
							ftp.setControlEncoding("GBK");						
							if (!ftp.changeWorkingDirectory(savePath)) {
								onUploadError(info, ErrorCode.ERROR_SERVER, "change directory error");
								return;
							}
							
							String serverName = new String(saveName
									.getBytes("GBK"), "iso-8859-1");
							FTPFile[] files = ftp.listFiles(serverName);
							long realsize = 0;
							long remoteSize = 0;
							long totalLength = info.getFile_size();
							// Exactly one listing match means the remote file already exists.
							if (files.length == 1) {
								// With restart set, the remote copy is deleted and the upload
								// begins at byte 0.
								if (restart) {
									if (!ftp.deleteFile(serverName)) {
										Log.e(TAG , "delete file on server error, name =" + saveName);
										onUploadError(info, ErrorCode.ERROR_SERVER, "delete file on server error");
										return;
									}
								} else {
									// 断点续传：服务器上已有同名文件
									remoteSize = files[0].getSize();
									// An equal size skips the transfer and reports success, and a
									// larger one is deleted so the upload starts over. A smaller
									// one is resumed: with a local size of 10000 and a remote size
									// of 4096, reading seeks to 4096 and progress starts at 4096.
									if (remoteSize == totalLength) {
										success = true;
									} else if (remoteSize > totalLength) {
										if (!ftp.deleteFile(serverName)) {
											onUploadError(info, ErrorCode.ERROR_SERVER, "delete file on server error");
											return;
										}
										remoteSize = 0;
									}
								}
							}
							
							if (isUploadStop(info)) {
								return;
							}
							
							if (!success) {
								realsize = 0;
								raf = new RandomAccessFile(
										new File(info.getFilePath()), "r");
								// Append mode, so new bytes land after any remote content that is
								// kept.
								out = ftp.appendFileStream(serverName);
								if (remoteSize > 0) {				
									ftp.setRestartOffset(remoteSize);
									realsize = remoteSize;
									raf.seek(remoteSize);
								}
								
								// A false result means the job was removed by a timeout or
								// dispose, so the worker quits without reporting anything.
								if (!onUploadUpdateProgress(info, totalLength, realsize)) {
									return;
								}
							
								byte[] bytes = new byte[BUFFER_SIZE];
								int c;	
								int lastLength = 0;
								long time = System.currentTimeMillis();
								while ((c = raf.read(bytes)) != -1) {
									if (isUploadStop(info)) {
										return;
									}
									out.write(bytes, 0, c);
									realsize += c;
									lastLength += c;
									if (!onUploadUpdateProgress(info, totalLength, realsize)) {
										return;
									}
									
									// Refreshing the timestamp after each chunk keeps the watchdog
									// from expiring an active transfer.
									setTimeStamp(info);
									
									// 限速：每秒上传的字节数超过limit时等到这一秒结束
									if (limit > 0) {
										// Example with a limit of 8192: two 4096-byte chunks sent
										// 300 ms into the window reach the limit, so the thread
										// sleeps 700 ms and opens a new window. If more than 1000
										// ms have already passed, the window resets without
										// sleeping.
										long cha_time = (info.getTime_stamp() - time);
										if (cha_time <= PER_SECOND) {
											
											if (lastLength >= limit) {
												Thread.sleep(PER_SECOND - cha_time);
												time = System.currentTimeMillis();
												lastLength = 0;
											}
											
										} else {
											time = System.currentTimeMillis();
											lastLength = 0;
										}									
									}
								}
								
								// The stream must be closed before completePendingCommand reads
								// the server's final reply; that reply becomes the success flag.
								out.flush();
								raf.close();
								out.close();
								success = ftp.completePendingCommand();
							}
							
							onUploadFinish(success, info);
						}
					} 

				} catch (Exception e) {
					// An interrupt from a watchdog cancel also lands here, but by then the job has
					// been removed, so onUploadError reports nothing more.
					onUploadError(info, e.getMessage());
				} finally {
					// Runs on every exit path, including the early returns above.
					close(ftp, out, raf);
				}
			}
		};
	}
	
	/**
	 * Each resource is closed in its own try so that one failure does not leave the others open.
	 */
	private void close(FTPClient ftp, OutputStream out, RandomAccessFile raf) {
		try {
			if (ftp != null && ftp.isConnected()) {
				ftp.logout();
				ftp.disconnect();
			}
		} catch (Exception e) {
		}
		
		if (raf != null) {
			try {
				raf.close();
			} catch (Exception e) {
			}
		}
		
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * The timestamp is set before RUNNING, so the watchdog clock starts at connection time.
	 */
	private boolean onUploadStart(FileInfo info) {
		if (isUploadStop(info)) {
			return false;
		} else {
			setTimeStamp(info);
			info.setStatus(Status.RUNNING);
			onUpdateStatus(info.getFilePath(), Status.RUNNING);
			return true;
		}
	}
	
	/**
	 * Returns true only when no queued job has this path.
	 */
	private boolean handleRunning(String uploadFilePath, long fileSize) {
		boolean result = true;
		FileInfo fileInfo = null;
		for (FileInfo info : this.mUpLoadingList) {
			if (uploadFilePath.equals(info.getFilePath())) {
				fileInfo = info;
				break;
			}
		}
		if (fileInfo != null) {
			result = false;
			switch(fileInfo.getStatus()) {
			case Status.IDLE:
				onResult(fileInfo.getFilePath(), ErrorCode.ERROR_FILE_IS_WAITTING, "file is waitting for uploading");
				break;
			case Status.RUNNING:
				onResult(fileInfo.getFilePath(), ErrorCode.ERROR_FILE_IS_UPLOADING, "file is been uploading");
				break;
			case Status.STOP:
				onResult(fileInfo.getFilePath(), ErrorCode.ERROR_FILE_IS_STOPPING, "file is been stopping");
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true if the job is already out of the queue, or if it is marked STOP. In the STOP
	 * case it reports STOP and removes the job, so later calls return true without reporting
	 * again.
	 */
	private boolean isUploadStop(FileInfo info) {
		boolean result = true;
		if (mUpLoadingList.contains(info)) {
			if (info.getStatus() == Status.STOP) {
				onUpdateStatus(info.getFilePath(), Status.STOP);
				removeUploadFile(info);
				
			} else {
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns false once the job has left the queue, which tells the worker to quit.
	 */
	private boolean onUploadUpdateProgress(FileInfo info, long fileSize, long realsize) {
		boolean result = true;
		if (mUpLoadingList.contains(info)) {
			info.setReal_size(realsize);
			onUpdateProgress(info.getFilePath(), fileSize, realsize);
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Reports only if the job is still live, then removes it.
	 */
	private void onUploadFinish(boolean isSucess, FileInfo info) {
		if (!isUploadStop(info)) {
			if (isSucess) {
				onResult(info.getFilePath(), ErrorCode.ERROR_NONE, "success!");
			} else {
				onResult(info.getFilePath(), ErrorCode.ERROR_ERROR, "length != uploadFile.length()");
			}
			
			removeUploadFile(info);
		}
		
	}	
	
	private void onUploadError(FileInfo info, String error) {
		onUploadError(info, -1, error);
	}
	
	/**
	 * Skipped for jobs already stopped or removed, so each job gets at most one result from this
	 * path.
	 */
	private void onUploadError(FileInfo info, int errorCode, String error) {
		if (!isUploadStop(info)) {
			removeUploadFile(info);
			onResult(info.getFilePath(), errorCode, "upload error, " + error);
			if (DEBUG) {
				Log.e(TAG, "upload error, e = " + error);
			}
		}
	}
	
	/**
	 * Requires external storage to be mounted, wherever the path points.
	 */
	private boolean checkFile(String uploadFilePath) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File uploadFile = new File(uploadFilePath);
			if (!uploadFile.exists()) {
				onResult(uploadFilePath, ErrorCode.ERROR_FILE_NOT_EXIST, "file not exist");
			} else {
				return true;
			}
		} else {
			onResult(uploadFilePath, ErrorCode.ERROR_SD_CARD_ERROR, "no sdcard or sd card error");
		}
		
		return false;
	}

	/**
	 * New records start IDLE, with timestamp and transferred size at 0.
	 */
	private FileInfo addUploadFile(String uploadFilePath, long fileSize) {
		int index = getIndex();
		FileInfo info = new FileInfo(index, Status.IDLE, uploadFilePath, fileSize, 0, 0);
		mUpLoadingList.offer(info);
		return info;
	}	
	
	private void removeUploadFile(FileInfo info) {
		if (mUpLoadingList.contains(info)) {
			mUpLoadingList.remove(info);
		}
	}
	
	private void setTimeStamp(FileInfo info) {
		if (info != null) {
			info.setTime_stamp(System.currentTimeMillis());
		}
	}
	
	/**
	 * cancel(true) interrupts the worker. The error is reported while the job is still queued, so
	 * listeners receive ERROR_TIME_OUT.
	 */
	private void block(FileInfo info) {
		info.getFuture().cancel(true);
		onUploadError(info, ErrorCode.ERROR_TIME_OUT, "time out!");		
	}
	
	/**
	 * Synchronized so that concurrent submissions get distinct indexes.
	 */
	private synchronized  int getIndex() {
		return ++index;
	}	
	
	/**
	 * Callbacks run on the calling thread (caller, worker or watchdog) while the listener lock is
	 * held.
	 */
	private void onResult(String filePath, int errCode, String msg) {
		synchronized (mRequestListenerList) {
			for (IUploadListener listener : mRequestListenerList) {
				listener.onResult(filePath, errCode, msg);
			}
		}
	}
	
	private void onUpdateStatus(String filePath, int status) {
		synchronized (mRequestListenerList) {
			for (IUploadListener listener : mRequestListenerList) {
				listener.onUpdateStatus(filePath, status);
			}
		}			
	}
	
	private void onUpdateProgress(String filePath, long fileSize, long actualSize) {
		synchronized (mRequestListenerList) {
			for (IUploadListener listener : mRequestListenerList) {
				listener.onUpdateProgress(filePath, fileSize, actualSize);
			}
		}			
	}	

}
