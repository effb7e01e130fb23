/*
 * Runs file uploads on a pool of five threads, each task resuming where the server's stored copy
 * ends, over a raw-socket HTTP request, an HttpURLConnection multipart POST or FTP. A public
 * upload method first checks the file and turns away a path that is already queued. It then adds a
 * task to the shared queue mUpLoadingList, submits a Runnable and keeps that Runnable's Future on
 * the task. Each Runnable finds the resume offset, streams the rest of the file in 4 KB chunks and
 * reports start, progress and result to the registered listeners. Queue membership is the shared
 * state: stopping, errors, finishing and the watch thread's timeout all end a task by removing it,
 * and the stream loops quit once their task is gone or marked STOP.
 */
package com.seltetec.common.upload.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.seltetec.common.net.HttpNetworkUtils;
import com.seltetec.common.upload.UploadLogService;
import com.seltetec.common.utils.JSONUtil;
import com.seltetec.common.utils.StreamTool;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Uploads files over socket, HTTP POST or FTP, resuming from the position already stored on the server.
 */
public class UploadManager {
	
	/**
	 * When true, onUploadError also writes each reported error to the Android log.
	 */
	public static boolean DEBUG = true;
	
	/**
	 * The single instance that getInstance hands out; dispose clears it so a later getInstance
	 * builds a fresh manager.
	 */
	private static UploadManager mManager = null;
	
	private static final String TAG = "UploadManager";
	
	/**
	 * Last task number handed out; getIndex increments it before returning, so the first task gets
	 * 1.
	 */
	private int index;
	
	/**
	 * Chunk size for the socket and HTTP read loops; the FTP loop allocates a buffer of the same
	 * size on its own.
	 */
	private final static int BUFFER_SIZE = 1024 * 4;// 4k
	
	/**
	 * Serves as the watch thread's no-progress limit and as the socket and FTP timeouts; a running
	 * task is cancelled once 15000 ms pass since its last stamp.
	 */
	private final static int TIME_OUT = 15 * 1000;// 15s
	
	/**
	 * Set by startWatch and interrupted, then cleared, by dispose.
	 */
	private Thread mWatchThread;
	
	/**
	 * Volatile so the watch thread sees the value dispose writes from another thread.
	 */
	private volatile boolean mWatchRunning;
	
	/**
	 * Passed to the network helper calls in the HTTP paths.
	 */
	private Context mContext;
	
	/**
	 * Holds the tasks that are waiting, running or stopping. A task in it blocks another upload of
	 * the same path, and once it is removed its progress updates fail and its worker loop ends.
	 * The concurrent deque lets pool threads, callers and the watch thread iterate and remove at
	 * the same time.
	 */
	private BlockingQueue<FileInfo> mUpLoadingList = new LinkedBlockingDeque<FileInfo>();
	
	/**
	 * Listeners that onResult, onUpdateStatus and onUpdateProgress notify; registerListener keeps
	 * duplicates out.
	 */
	private BlockingQueue<IUploadListener> mRequestListenerList = new LinkedBlockingDeque<IUploadListener>();
	
	/**
	 * Local store that maps a file path to the server record id, so a later run can query that
	 * record with READ instead of creating a new one.
	 */
	private UploadLogService logService;
	
	/**
	 * At most 5 uploads run at once. The others wait in the pool queue, and their timeout clock
	 * starts only when they run.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(5);
	
	/**
	 * Scratch list that the watch thread refills on each pass with the tasks found timed out; only
	 * that thread touches it.
	 */
	private ArrayList<FileInfo> mTimeoutList = new ArrayList<FileInfo>();
	
	/**
	 * Starts the watch thread at once, so every manager has a running timeout watcher until
	 * dispose.
	 */
	private UploadManager(Context context) {
		this.mUpLoadingList.clear();
		this.mContext = context;
		/** local db*/
		this.logService = new UploadLogService(context);
		this.mWatchRunning = true;
		startWatch();
	}
	
	/**
	 * Polls the queue every 100 ms. A task whose stamp is older than TIME_OUT has its Future
	 * cancelled and is reported through onUploadError with ERROR_TIME_OUT. For example, a task
	 * last stamped at t=1000 ms is cut off at the first poll after t=16000 ms if no chunk is
	 * written in between. An exception inside a pass is logged and the loop goes on.
	 */
	private void startWatch(){
		mWatchThread = new Thread() {
			public void run() {
				while (mWatchRunning) {
					try {
						mTimeoutList.clear();
						long timeStamp = System.currentTimeMillis();
						if (!mUpLoadingList.isEmpty()) {
							for (FileInfo fileInfo : mUpLoadingList) {
								if (fileInfo == null) {
									break;
								}
								// A timestamp of 0 or less never times out. A task is first
								// stamped when its pool thread starts it, so a task still waiting
								// for a free pool thread does not time out.
								if (fileInfo.getTime_stamp() > 0 && (timeStamp - fileInfo.getTime_stamp() > TIME_OUT)) {
									// time out, cancel task
									block(fileInfo);
									mTimeoutList.add(fileInfo);
								}
							}
							for (FileInfo fileInfo : mTimeoutList) {
								block(fileInfo);
				                mUpLoadingList.remove(fileInfo);
							}
						}
						// An interrupt from dispose arrives here as an exception; the catch logs
						// it and the loop condition then reads mWatchRunning as false.
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "mWatchThread error, " + e.getMessage());
					}
				}

			}
		};
		mWatchThread.start();
	}

	/**
	 * Creates the instance lazily with the first context passed; later calls return that instance
	 * and ignore their argument.
	 */
	public static UploadManager getInstance(Context context) {
		if (null == mManager) {
			mManager = new UploadManager(context);
		}
		return mManager;
	}

	/**
	 * Skips duplicates, so a listener gets each callback once.
	 */
	public void registerListener(IUploadListener l){
		if(!mRequestListenerList.contains(l)){
			mRequestListenerList.add(l);
		}
	}
	
	public void unRegisterListener(IUploadListener l){
		if(mRequestListenerList.contains(l)){
			mRequestListenerList.remove(l);
		}
	}
	
	/**
	 * Clears the queue first, so running workers find their task gone and stop at their next
	 * progress or stop check. After shutdown, tasks already submitted still run but no new ones
	 * are accepted.
	 */
	public void dispose() {
		this.mUpLoadingList.clear();
		this.mRequestListenerList.clear();
		this.pool.shutdown();
		// Clearing mWatchRunning ends the watch loop; the interrupt wakes it from its sleep.
		this.mWatchRunning = false;
		this.mWatchThread.interrupt();
		this.mWatchThread = null;
		// Clears the static only when it still points here, so a newer manager stays in place.
		if (mManager == this) mManager = null;
	}
	
	/**
	 * 通过socket上传文件
	 * @param serverIp 
	 * @param serverPort
	 * @param filePath 文件的绝对路径（E.g../mnt/sdcard/test.rar）
	 * @param restart 是否重新开始上传
	 * 
	 * @return 上传任务的编号，无法上传时返回-1
	 */
	public int uploadSocket(final String serverIp, final int serverPort, final String filePath, final boolean restart) {
		// Each public upload method takes the same steps: check storage and existence, turn away a
		// path already queued, queue an IDLE task, submit its Runnable and store the Future so the
		// watch thread can cancel it. The returned number comes from getIndex.
		if (checkFile(filePath)) {
			File uploadFile = new File(filePath);
			if (handleRunning(filePath, uploadFile.length())) {
				FileInfo fileInfo = addUploadFile(filePath, uploadFile.length());
				if(fileInfo != null){
					Future<?> future = pool.submit(uploadFileSocket(fileInfo, serverIp, serverPort, restart));
					fileInfo.setFuture(future);
					return fileInfo.getIndex();
				}
			}
		}
		return -1;
	}
	
	/**
	 * 通过httppost方式上传文件
	 * @param httpUrl（http://upload.example:8888/vobile/media/）
	 * @param valueList 参数内容
	 * @param filePath 文件的绝对路径
	 * @param restart 是否重新开始上传
	 * 
	 * @return 上传任务的编号，无法上传时返回-1
	 */
	public int uploadHttp(final String httpUrl, final HashMap<String, String> valueList, final String filePath, final boolean restart) {
		if (checkFile(filePath)) {
			File uploadFile = new File(filePath);
			if(handleRunning(filePath, uploadFile.length())){
				FileInfo fileInfo = addUploadFile(filePath, uploadFile.length());
				if(fileInfo != null){
					// Same flow as uploadSocket, with the multipart HTTP Runnable.
					Future<?> future = pool.submit(uploadFileHttp(fileInfo, httpUrl, valueList, restart));
					fileInfo.setFuture(future);
					return fileInfo.getIndex();
				}
			}
		}
		return -1;
	}
	
	/**
	 * 通过ftp上传文件
	 * @param ftpURL ftp地址
	 * @param ftpport ftp端口
	 * @param username 用户名
	 * @param pwd 用户密码
	 * @param filePath 要上传的文件地址
	 * @param saveName 保存到服务器的文件名称
	 * @param savePath 要保存到服务器的路径
	 * @param restart 是否重新开始上传
	 */
	public int uploadFtp(final String ftpURL, final int ftpport, final String username, final String pwd,
			final String filePath, final String saveName, final String savePath, final boolean restart) {
		if (checkFile(filePath)) {
			File uploadFile = new File(filePath);
			if (handleRunning(filePath, uploadFile.length())) {
				FileInfo fileInfo = addUploadFile(filePath, uploadFile.length());
				if (fileInfo != null) {
					// Same flow again. The FTP task takes its resume point from the size of the
					// file already on the server, not from the upload log.
					Future<?> future = pool.submit(uploadFileFtp(ftpURL, ftpport, username, pwd, fileInfo, saveName, savePath, restart));
					fileInfo.setFuture(future);
					return fileInfo.getIndex();
				}
			}
		}
		return -1;
	}
	
	/**
	 * 停止上传任务
	 * @param filePath 文件路径
	 */
	public void stopUpload(String filePath) {
		// Marks only the first queued task with this path as STOP. The worker sees the mark at its
		// next isUploadStop check, reports STOP and removes the task. A path that is not queued is
		// ignored.
		for (FileInfo fileInfo : mUpLoadingList) {
			if (filePath.equals(fileInfo.getFilePath())) {
				fileInfo.setStatus(UploadManager.Status.STOP);
				break;
			}
		}
	}
	
	/**
	 * 上传文件到服务器(socket实现)
	 * @param fileInfo 上传任务
	 * @param serverIp 服务器器地址
	 * @param serverPort 服务器端口
	 * @param restart 是否重新开始上传
	 * 
	 * @return 上传任务
	 */
	private Runnable uploadFileSocket(final FileInfo fileInfo, final String serverIp, final int serverPort, final boolean restart) {
		// Runs on a pool thread. It gets the resume offset through requestFileInfo, writes a
		// hand-built HTTP POST on a raw socket, streams the file from that offset, then hands the
		// reply text to parseResult.
		return new Runnable() {

			@Override
			public void run() {
				Socket socket = null;
				OutputStream outStream = null;
				RandomAccessFile raf = null;
				PushbackInputStream socketIn = null;
				try {
					String filePath = fileInfo.getFilePath();
					// Returns here if the task was stopped or removed while it waited in the pool;
					// otherwise the task is stamped and marked RUNNING.
					if(!onUploadStart(fileInfo)){
						return;
					}
					// 查看本地是否保存有上传记录
					String sourceid = logService.getBindId(filePath);
					// The query base URL uses the same host and port as the socket, under a fixed
					// path.
					String http = "http://" + serverIp + ":" + serverPort + "/vobile/media/";
					FileInfo responseFileInfo = requestFileInfo(http, sourceid, fileInfo, restart);
					if (responseFileInfo == null) {
						onUploadError(fileInfo, ErrorCode.ERROR_SERVER, "server response null ");
						return;
					}
					// requestFileInfo writes into fileInfo itself, so the id and the resume offset
					// are read back from fileInfo rather than from the returned object.
					String responseId = fileInfo.getFile_id();
					// Example: for a 10000-byte local file, a server size of 4096 gives realStart
					// 4096; 12000 forces a CREATE query and a new offset; 10000 ends at once as a
					// success.
					long realStart = fileInfo.getReal_size();
					if(realStart > fileInfo.getFile_size()){
						// server reports more data than the local file has, request a new upload
						responseFileInfo = requestFileInfo(http, sourceid, fileInfo, true);
						if (responseFileInfo == null) {
							onUploadError(fileInfo, ErrorCode.ERROR_SERVER, "server response null ");
							return;
						}
						responseId = fileInfo.getFile_id();
						realStart = fileInfo.getReal_size();
					}else if( realStart == fileInfo.getFile_size() ){
						// upload already finished
						onUploadFinish(true, fileInfo);
						return;
					}else if(realStart < 0){
						// error, reset the start
						realStart = 0;
					}
					// The server id is saved locally the first time. An existing local record is
					// replaced on restart or when the server gives a new id.
					if (TextUtils.isEmpty(sourceid)) {
						logService.save(responseId, filePath);
					} else {
						if(restart || !TextUtils.equals(responseId, sourceid)){
							logService.update(responseId, filePath);
						}
					}
					// From here on, the upload path uses the id the server returned.
					sourceid = responseId;
					// Checked before the socket opens, so a stop during the query costs no
					// connection.
					if(isUploadStop(fileInfo)){
						return;
					}
					socket = new Socket(serverIp, serverPort);
					// Sets the read timeout for the reply. The watch thread separately cancels the
					// task if no chunk is written within TIME_OUT.
					socket.setSoTimeout(TIME_OUT);
					outStream = socket.getOutputStream();
					StringBuilder sb = new StringBuilder();
					// The path carries the record id, the resume offset and the file name with
					// spaces turned into %20, so the request line keeps its three space-separated
					// parts.
					sb.append("POST /vobile/media/upload/" + sourceid + "/" + realStart + "/" + fileInfo.getFile_name().replace(" ", "%20") + " HTTP/1.1\r\n");
					sb.append("User-Agent: httpclient/1.0\r\n");
					sb.append("Host: ");
					sb.append(serverIp);
					sb.append(":");
					sb.append(serverPort);
					sb.append("\r\n");
					sb.append("Accept: */*\r\n");
					sb.append("Content-Length: " + (fileInfo.getFile_size() - realStart) + "\r\n");
					// The range runs from the resume offset to the file size. Content-Length is
					// the bytes that remain from that offset, which is what the body holds.
					sb.append("Range: bytes=" + realStart + "-" + fileInfo.getFile_size());
					sb.append("\r\n\r\n");
					outStream.write(sb.toString().getBytes());
					raf = new RandomAccessFile(new File(fileInfo.getFilePath()), "r");
					raf.seek(realStart);
					byte[] b = new byte[BUFFER_SIZE];
					int len = -1;
					boolean upload = true;
					// Counts from the resume offset, so progress reports the bytes the server
					// already holds plus those sent in this run.
					long uploadLenth = realStart;
					long totalLength = fileInfo.getFile_size();
					while((len = raf.read(b)) != -1){
						// A stop in mid-stream returns without reading a reply; the finally block
						// closes the socket.
						if(isUploadStop(fileInfo)){
							upload = false;
							break;
						}
						outStream.write(b, 0, len);
						uploadLenth += len;
						// Fails once the task has been removed, for example by a timeout.
						// Otherwise the new stamp moves the watch thread's cutoff another TIME_OUT
						// ahead.
						if(!onUploadUpdateProgress(fileInfo, totalLength, uploadLenth)){
							upload = false;
							break;
						}else{
							setTimeStamp(fileInfo);
						}
					}
					if(!upload){
						return;
					}
					raf.close();
					outStream.flush();
					// The reply text goes to parseResult, which accepts only a leading HTTP/1.1
					// 200 OK status line.
					String result = StreamTool.inputStream2String1(socket.getInputStream());
					boolean success = parseResult(result, uploadLenth, totalLength);
					onUploadFinish(success, fileInfo);
				} catch (Exception e) {
					e.printStackTrace();
					onUploadError(fileInfo, e.getMessage());
				} finally {
					// Cleanup errors are swallowed so they cannot replace the result already
					// reported.
					try {
						if (socket != null) {
							socket.close();
						}
						if (raf != null) {
							raf.close();
						}
						if (outStream != null) {
							outStream.close();
						}
						if (socketIn != null) {
							socketIn.close();
						}
					} catch (Exception e) {
						//
					}
				}
			}
		};
	}
	
	/**
	 * 上传文件到服务器(httpPost实现)
	 * @param fileInfo 上传任务
	 * @param httpUrl 服务器地址（http://upload.example:8888/vobile/media/）
	 * @param valueList 参数内容
	 * @param restart 是否重新开始上传
	 * 
	 * @return 上传任务
	 */
	private Runnable uploadFileHttp(final FileInfo fileInfo, final String httpUrl, final HashMap<String, String> valueList, final boolean restart) {
		// Uses the same resume flow as the socket task but sends a multipart/form-data body
		// through HttpURLConnection. The body holds the form fields first, then one file part with
		// the bytes from the resume offset on, then the closing boundary.
		return new Runnable() {

			@Override
			public void run() {
				OutputStream outStream = null;
				RandomAccessFile raf = null;
				try {
					String filePath = fileInfo.getFilePath();
					if(!onUploadStart(fileInfo)){
						return;
					}
					// 查看本地是否保存有上传记录
					String sourceid = logService.getBindId(filePath);
					// A stored id resumes at the size the server holds; restart asks for a new record.
					FileInfo responseFileInfo = requestFileInfo(httpUrl, sourceid, fileInfo, restart);
					if(responseFileInfo == null){
						onUploadError(fileInfo, ErrorCode.ERROR_SERVER, "server response null ");
						return;
					}
					String responseId = fileInfo.getFile_id();
					long realStart = fileInfo.getReal_size();
					if(realStart > fileInfo.getFile_size()){
						// server reports more data than the local file has, request a new upload
						responseFileInfo = requestFileInfo(httpUrl, sourceid, fileInfo, true);
						if (responseFileInfo == null) {
							onUploadError(fileInfo, ErrorCode.ERROR_SERVER, "server response null ");
							return;
						}
						responseId = fileInfo.getFile_id();
						realStart = fileInfo.getReal_size();
					}else if( realStart == fileInfo.getFile_size() ){
						// upload already finished
						onUploadFinish(true, fileInfo);
						return;
					}else if(realStart < 0){
						// error, reset the start
						realStart = 0;
					}
					// Saves the id when none was stored, and updates it on restart or when the
					// server returns a different one; a later run then resumes with a READ query.
					if (TextUtils.isEmpty(sourceid)) {
						logService.save(responseId, filePath);
					} else {
						if(restart || !TextUtils.equals(responseId, sourceid)){
							logService.update(responseId, filePath);
						}
					}
					sourceid = responseId;
					if (isUploadStop(fileInfo)) {
						return;
					}
					// Multipart parts are split by this boundary; end is the closing delimiter,
					// which is the boundary followed by two dashes.
					String BOUNDARY = "---------7d4a6d158c9"; // 分割线
					String end = "\r\n--" + BOUNDARY + "--\r\n";  
					
					// The resume id and offset travel in the URL, so the body carries only the
					// remaining bytes as one file part.
					String httpPostUrl = httpUrl + "upload/" + sourceid + "/" + realStart + "/" + fileInfo.getFile_name().replace(" ", "%20");
					HttpURLConnection conn = HttpNetworkUtils.getConnectedHttpUrlConnection(mContext, httpPostUrl, null);
					/* 允许Input、Output，不使用Cache */  
			        conn.setDoOutput( true );  
			        conn.setDoInput( true );  
			        conn.setUseCaches( false );  
			        /* 设置传送的method=POST */  
			        conn.setRequestMethod( "POST" );  
			        /*setRequestProperty */  
			        conn.setRequestProperty( "Accept", "*/*" );
			        conn.setRequestProperty( "Accept-Language", "zh-CN");  
			        conn.setRequestProperty( "connection", "Keep-Alive" );  
			        conn.setRequestProperty( "Charsert", "UTF-8" );  
			        conn.setRequestProperty( "Content-Type", "multipart/form-data;boundary=" + BOUNDARY );  
					
			        // Getting the output stream connects the request, so every request property
			        // above has to be set before this line.
			        outStream = new DataOutputStream(conn.getOutputStream() );
			        
					StringBuilder sb = new StringBuilder();
					// Each map entry becomes its own form-data part, in the map's iteration order;
					// a null or empty map writes no fields.
					if(valueList != null && !valueList.isEmpty()){
						Iterator<String> iterator = valueList.keySet().iterator();
						while(iterator.hasNext()){
							String key = iterator.next();
							String value = valueList.get(key);
							sb.append("--");
							sb.append(BOUNDARY);
							sb.append("\r\n");
							sb.append("Content-Disposition: form-data;name=\"" + key +"\"");
							sb.append("\r\n");
							sb.append("\r\n");
							sb.append(value);
							sb.append("\r\n");
						}
						outStream.write(sb.toString().getBytes());
					}
					if(isUploadStop(fileInfo)){
						return;
					}
					// sb still holds the form fields written above. It is cleared here, so only
					// the file part header is written next.
					sb.setLength(0);
					sb.append("--");
					sb.append(BOUNDARY);
					sb.append("\r\n");
					// The file name serves as both the part name and the filename.
					sb.append("Content-Disposition: form-data;name=\""+ fileInfo.getFile_name() + "\";filename=\""+ fileInfo.getFile_name() + "\"\r\n");
					sb.append("Content-Type:application/octet-stream\r\n\r\n");
					outStream.write( sb.toString().getBytes() );
					
					raf = new RandomAccessFile(new File(fileInfo.getFilePath()), "r");
					raf.seek(realStart);
					byte[] b = new byte[BUFFER_SIZE];
					int len = -1;
					boolean upload = true;
					long uploadLenth = realStart;
					long totalLength = fileInfo.getFile_size();
					while((len = raf.read(b)) != -1){
						if (isUploadStop(fileInfo)) {
							upload = false;
							break;
						}
						outStream.write(b, 0, len);
						uploadLenth += len;
						if (!onUploadUpdateProgress(fileInfo, totalLength, uploadLenth)) {
							upload = false;
							break;
						} else {
							setTimeStamp(fileInfo);
						}
					}
					if(!upload){
						return;
					}
					// The closing boundary follows the last file byte, so the server can find the
					// end of the file part.
					outStream.write(end.getBytes());
					outStream.flush();
					outStream.close();
					raf.close();
					String result = StreamTool.inputStream2String1(conn.getInputStream());
					boolean finished = parseResult(result, uploadLenth, totalLength);
					onUploadFinish(finished, fileInfo);
				} catch (Exception e) {
					onUploadError(fileInfo, e.getMessage());
				} finally {
					try {
						if (outStream != null) {
							outStream.close();
						}
						if (raf != null) {
							raf.close();
						}
					} catch (Exception e) {
						//
					}
				}
			}
		};
	}
	
	/**
	 * 访问服务器读取或者创建上传信息
	 * @param url 服务器地址
	 * @param fileId 本地保存的上传记录ID
	 * @param fileInfo 上传任务
	 * @param restart 是否重新创建上传信息
	 * 
	 * @return 更新后的上传任务，失败返回null
	 */
	private FileInfo requestFileInfo(String url, String fileId, FileInfo fileInfo, boolean restart) {
		// With no stored id, or on restart, it sends a CREATE query with the URL-encoded name and
		// the local length; otherwise it sends a READ query by id. The first reply line is parsed
		// as a JSON array, and the first element's file_id and file_size are copied into fileInfo,
		// whose real_size then serves as the resume offset. An empty list or any exception returns
		// null, which callers report as ERROR_SERVER.
		PushbackInputStream inStream =  null;
		try {
			String requestUrl;
			if (TextUtils.isEmpty(fileId) || restart) {
				// Example: a 2048-byte file named a b.mp4 gives query?name=a+b.mp4&len=2048&op=c
				// after the base URL.
				requestUrl = url + "query?" + Parameters.FILE_NAME + "=" + URLEncoder.encode(fileInfo.getFile_name(), "UTF-8") + "&len=" + fileInfo.getFile_size() + "&" + Parameters.ACTION + "=" + Action.CREATE;
			} else {
				requestUrl = url + "query?" + Parameters.ID + "=" + fileId + "&" + Parameters.ACTION + "=" + Action.READ;
			}
			inStream = new PushbackInputStream(HttpNetworkUtils.getInputStream(mContext, requestUrl));
			String response = StreamTool.readLine(inStream);
			List<FileInfo> fileList = JSONUtil.json2EntityArray(response, FileInfo.class);
			if (fileList != null && fileList.size() > 0) {
				FileInfo outFileInfo = fileList.get(0);
				fileInfo.setFile_id(outFileInfo.getFile_id());
				// The server's stored size becomes the resume offset, which the callers then
				// compare with the local size.
				fileInfo.setReal_size(outFileInfo.getFile_size());
				return fileInfo;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}finally{
			if(inStream !=  null){
				try {
					inStream.close();
				} catch (IOException e) {
					//
				}
			}
		}
	}
	
	/**
	 * 上传文件到服务器(ftp实现)
	 * @param ftpURL ftp服务器地址
	 * @param ftpport ftp服务器端口
	 * @param username 用户名
	 * @param pwd 用户密码
	 * @param fileInfo 上传任务
	 * @param saveName 保存到服务器的文件名称
	 * @param savePath 文件要保存的路径
	 * @param restart 是否重新开始上传（删除服务器上已有的文件）
	 * 
	 * @return 上传任务
	 */
	private Runnable uploadFileFtp(final String ftpURL, final int ftpport, final String username, final String pwd,
			final FileInfo fileInfo, final String saveName, final String savePath, final boolean restart){
		// Logs in, changes to savePath, looks for saveName there and appends the rest of the local
		// file, starting at the size already on the server.
		return new Runnable() {
			
			@Override
			public void run() {
				FTPClient client = null;
				RandomAccessFile raf = null;
				OutputStream outStream = null;
				try{
					String filePath = fileInfo.getFilePath();
					if(!onUploadStart(fileInfo)){
						return;
					}
					client = new FTPClient();
					client.connect(ftpURL, ftpport);
					boolean isSuccess = false;
					// Login is tried only after a positive connect reply. On failure the task is
					// removed directly and ERROR_FTP_CONNECT is reported, without the stop check
					// that onUploadError makes.
					if (FTPReply.isPositiveCompletion(client.getReplyCode())) {
						if (client.login(username, pwd)) {
				            isSuccess = true;
				        }
					} 
					if(!isSuccess){
						removeUploadFile(fileInfo);
						onResult(filePath, ErrorCode.ERROR_FTP_CONNECT, "ftp connect error");
						return;
					}
					// Timeouts and passive mode are set after login, and binary type sends the
					// bytes without line-ending conversion.
					client.setDataTimeout(TIME_OUT); 
					client.setConnectTimeout(TIME_OUT); 
					client.setDefaultTimeout(TIME_OUT); 
					client.enterLocalPassiveMode();
					client.setFileType(FTP.BINARY_FILE_TYPE);
					client.setControlEncoding("GBK");
					if (!client.changeWorkingDirectory(savePath)) {
						onUploadError(fileInfo, ErrorCode.ERROR_SERVER, "change directory error");
						return;
					}
					
					// The name's GBK bytes are re-read as ISO-8859-1, so each byte passes through
					// the GBK control connection as one char.
					String serverName = new String(saveName.getBytes("GBK"), "iso-8859-1");
					FTPFile[] files = client.listFiles(serverName);
					long localReadbytes = 0L;
					long serverFileSize = 0;
					long uploadFileSize = fileInfo.getFile_size();
					boolean isExist = false;
					// Only a listing with exactly one match counts as an existing file; with none,
					// the upload starts at offset 0.
					if(files.length == 1){
						if(restart){
							boolean deleted = client.deleteFile(serverName);
							if (!deleted) {
								// A failed delete is logged and the upload ends with an error.
								Log.e(TAG, "delete file on server error");
								onUploadError(fileInfo, "delete file on server error");
								return;
							}
						}else{
							serverFileSize = files[0].getSize();
							// Example: for a 10000-byte local file, a 4096-byte server file
							// resumes at 4096, equal sizes skip the transfer and report success,
							// and a larger server file is deleted and sent again from 0.
							if(serverFileSize == uploadFileSize){
								isExist = true;
							}else if(serverFileSize > uploadFileSize){
								// server file is larger than the local one, delete it and start over
								boolean deleted = client.deleteFile(serverName);
								if(deleted){
									serverFileSize = 0;
								}else{
									onUploadError(fileInfo, "delete file on server error");
									return;
								}
							}
						}
					}
					if(isUploadStop(fileInfo)){
						return;
					}
					if (isExist) {
						isSuccess = true;
					} else {
						raf = new RandomAccessFile(new File(
								fileInfo.getFilePath()), "r");
						// Append mode adds to the end of the server file, so the local read has to
						// start at the same offset.
						outStream = client.appendFileStream(serverName);
						if (serverFileSize > 0) {
							client.setRestartOffset(serverFileSize);// 进度
							raf.seek(serverFileSize);
							localReadbytes = serverFileSize;
						}
						// Reports the starting offset before any byte is sent; a removed task ends
						// here.
						if(!onUploadUpdateProgress(fileInfo, uploadFileSize, localReadbytes)){
							return;
						}
						byte[] bytes = new byte[1024 * 4];
						int c;
						while (true) {
							c = raf.read(bytes);
							if (c == -1) {
								break;
							}
							if (isUploadStop(fileInfo)) {
								return;
							}
							outStream.write(bytes, 0, c);
							localReadbytes += c;
							if (!onUploadUpdateProgress(fileInfo, uploadFileSize, localReadbytes)) {
								return;
							}else{
								setTimeStamp(fileInfo);
							}						
						}
						outStream.flush();
						raf.close();
						outStream.close();
						// completePendingCommand reads the server's reply for the finished
						// transfer, so it has to come after the data stream is closed.
						isSuccess = client.completePendingCommand();
					}
					onUploadFinish(isSuccess, fileInfo);
				} catch (Exception e) {
					onUploadError(fileInfo, e.getMessage());
					e.printStackTrace();
				}finally{
					try {
						// Logout and disconnect run whether the upload finished, stopped or
						// failed.
						if (client != null && client.isConnected()) {
							client.logout();
							client.disconnect();
						}
						if (raf != null) {
							raf.close();
						}
						if (outStream != null) {
							outStream.close();
						}
					} catch (Exception e) {
						//
					}
				}
			}
		};
	}
	
	/**
	 * 对服务器返回的结果进行分析
	 * @param uploadResult 服务器返回的数据
	 * @param totalLength 文件长度
	 * @return true：服务器返回成功表示； false：服务器返回失败表示
	 */
	private boolean parseResult(String uploadResult, long currentLength, long totalLength){
		// Success means a non-empty reply that starts with the HTTP/1.1 200 OK status line; any
		// other status, another HTTP version or an empty reply counts as failure.
		return !TextUtils.isEmpty(uploadResult) && uploadResult.startsWith("HTTP/1.1 200 OK") ;
	}
	
	/**
	 * 判断文件是否符合上传要求
	 * @param filePath 文件路径
	 * 
	 * @return true 正常上传； false：文件非法，上传取消
	 */
	private boolean checkFile(String filePath){
		// External storage has to be mounted before the file is looked up. Either failure is
		// reported to the listeners and no task is queued.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File uploadFile = new File(filePath);
			if (!uploadFile.exists()) {
				onResult(filePath, ErrorCode.ERROR_FILE_NOT_EXIST, "file not exist");
				return false;
			}
		} else {
			onResult(filePath, ErrorCode.ERROR_SD_CARD_ERROR, "no sdcard or sd card error");
			return false;
		}
		return true;
	}
	
	/**
	 * 判断文件是否符合上传要求，如果正在上传，通知客户上传状态
	 * @param filePath 文件路径
	 * @param length 文件长度
	 * 
	 * @return true 正常上传； false：文件非法，上传取消
	 */
	private boolean handleRunning(String filePath, long length){
		// A queued task for the same path blocks a new one whatever its state. The listeners learn
		// which state it is in, because RUNNING, STOP and IDLE each map to their own ERROR_FILE_IS
		// code.
		boolean result = true;
		FileInfo uploadFile = null;
		for (FileInfo fileInfo : mUpLoadingList) {
			if (filePath.equals(fileInfo.getFilePath())) {
				uploadFile = fileInfo;
				break;
			}
		}
		if (uploadFile != null) {//正在上传
			result = false;
			switch (uploadFile.getStatus()) {
			case Status.RUNNING:
				onResult(uploadFile.getFilePath(), ErrorCode.ERROR_FILE_IS_UPLOADING, "file is been uploading");
				break;
			case Status.STOP:
				onResult(uploadFile.getFilePath(), ErrorCode.ERROR_FILE_IS_STOPPING, "file is been stopping");
				break;
			case Status.IDLE:
				onResult(uploadFile.getFilePath(), ErrorCode.ERROR_FILE_IS_WAITTING, "file is waitting for uploading");
				break;
			}
		}
		return result;
	}
	
	/**
	 * 添加上传任务
	 * @param filePath 上传文件的地址
	 * @param length 上传文件长度
	 * @return 上传任务
	 */
	private FileInfo addUploadFile(String filePath, long length){
		int index = getIndex();
		// New tasks start IDLE, with a progress of 0 and no timeout stamp until they start.
		FileInfo fileInfo = new FileInfo(index, Status.IDLE, filePath, length, 0, 0);
		mUpLoadingList.offer(fileInfo);
		return fileInfo;
	}
	
	/**
	 * 删除上传任务
	 */
	private void removeUploadFile(FileInfo fileInfo){
		if(mUpLoadingList.contains(fileInfo)){
			mUpLoadingList.remove(fileInfo);
		}
	}
	
	/**
	 * 检测上传状态(是否停止)，如果停止通知客户端，同时删除上传任务
	 * @param fileInfo 上传任务
	 */
	private boolean isUploadStop(FileInfo fileInfo){
		// Treats a task missing from the queue as stopped, so workers end quietly after a timeout
		// or error has removed it. A STOP task is reported and removed here once, so later checks
		// return true without a second report.
		boolean result = true;
		if(mUpLoadingList.contains(fileInfo)){
			if (fileInfo.getStatus() == Status.STOP) {
				onUpdateStatus(fileInfo.getFilePath(), Status.STOP);
				removeUploadFile(fileInfo);
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 通知客户端上传进度，同时更新上传任务的进度
	 * @param fileInfo 上传任务
	 * @param totalSize 文件长度
	 * @param uploadSize 已经上传的长度
	 * 
	 * @return false：上传任务已被删除
	 */
	private boolean onUploadUpdateProgress(FileInfo fileInfo, long totalSize, long uploadSize){
		// Records the bytes sent as the task's real_size and tells the listeners. It returns false
		// once the task is gone, which the upload loops take as the signal to quit.
		boolean result = false;
		if(mUpLoadingList.contains(fileInfo)){
			fileInfo.setReal_size(uploadSize);
			onUpdateProgress(fileInfo.getFilePath(), totalSize, uploadSize);
			result = true;
		}
		return result;
	}
	
	/**
	 * 通知客户端上传结果
	 * @param finished 结果
	 * @param fileInfo 上传任务信息
	 */
	private void onUploadFinish(boolean finished, FileInfo fileInfo){
		// Skipped when the task was stopped or removed, so a timed-out task gets no second result.
		// On success the local record is dropped, so the next upload of that path creates a new
		// server record.
		if(!isUploadStop(fileInfo)){
			if(finished){
				// 删除上传记录
				logService.delete(fileInfo.getFilePath());
				onResult(fileInfo.getFilePath(), ErrorCode.ERROR_NONE, "success!");
			}else{
				onResult(fileInfo.getFilePath(), ErrorCode.ERROR_ERROR, "length != uploadFile.length()");
			}
			removeUploadFile(fileInfo);
		}
	}
	
	/**
	 * 通知客户端：上传出现错误（默认错误码为：ERROR_ERROR(-1)），同时删除上传任务
	 * @param fileInfo 任务信息
	 */
	private void onUploadError(FileInfo fileInfo, String errorMsg){
		// Reports with the generic ERROR_ERROR code.
		onUploadError(fileInfo, ErrorCode.ERROR_ERROR, errorMsg);
	}
	
	/**
	 * 通知客户端上传错误，同时删除上传任务
	 * @param errCode 错误码
	 * @param errorMsg 错误信息
	 * @param fileInfo 上传任务信息
	 */
	private void onUploadError(FileInfo fileInfo, int errCode, String errorMsg){
		// The stop check keeps one result per task: once an earlier error, timeout or finish has
		// removed the task, later errors are dropped.
		if(!isUploadStop(fileInfo)){
			removeUploadFile(fileInfo);
			onResult(fileInfo.getFilePath(), errCode, "upload error, " + errorMsg);
			if(DEBUG){
				Log.e(TAG, "upload error, e = " + errorMsg);
			}
		}
	}
	
	/**
	 * 启动上传服务
	 * @param fileInfo 任务信息
	 */
	private boolean onUploadStart(FileInfo fileInfo){
		// Called first in each worker. A task stopped while it waited in the pool ends here, with
		// its STOP status reported.
		boolean result = false;
		if(isUploadStop(fileInfo)){
			result = false;
		}else{
			setTimeStamp(fileInfo);
			fileInfo.setStatus(Status.RUNNING);
			onUpdateStatus(fileInfo.getFilePath(), Status.RUNNING);
			result = true;
		}
		return result;
	}
	
	/**
	 * 设置任务的时间戳，用来检测是否超时
	 * @param fileInfo
	 */
	private void setTimeStamp(FileInfo fileInfo){
		if(fileInfo != null){
			fileInfo.setTime_stamp(System.currentTimeMillis());
		}
	}
	
	/**
	 * Cancels the worker with interruption, then reports ERROR_TIME_OUT through the usual error
	 * path, which removes the task from the queue.
	 */
	private void block(FileInfo fileInfo){
		Future<?> future = fileInfo.getFuture();
		future.cancel(true);
		onUploadError(fileInfo, ErrorCode.ERROR_TIME_OUT, "time out!");
	}
	
	/**
	 * Synchronized so that concurrent callers get distinct numbers.
	 */
	private synchronized int getIndex(){
		index += 1;
		return index;
	}
	
	private void onResult(String filePath, int errCode, String message) {
		// Listeners run on the calling thread, which may be a pool thread or the watch thread. All
		// three broadcast methods lock the list's monitor, so their callbacks do not run at the
		// same time.
		synchronized (mRequestListenerList) {
			Iterator<IUploadListener> iterator = mRequestListenerList.iterator();
			while(iterator.hasNext()){
				IUploadListener l = iterator.next();
				l.onResult(filePath, errCode, message);
			}
		}
	}
	
	private void onUpdateStatus(String filePath, int status) {
		synchronized (mRequestListenerList) {
			Iterator<IUploadListener> iterator = mRequestListenerList.iterator();
			while(iterator.hasNext()){
				IUploadListener l = iterator.next();
				l.onUpdateStatus(filePath, status);
			}
		}
	}
	
	private void onUpdateProgress(String filePath, long totalSize, long currentSize) {
		synchronized (mRequestListenerList) {
			Iterator<IUploadListener> iterator = mRequestListenerList.iterator();
			while(iterator.hasNext()){
				IUploadListener l = iterator.next();
				l.onUpdateProgress(filePath, totalSize, currentSize);
			}
		}
	}
	
	/*********************************************************************************************
	 *                                 web service constant parameters
	 *********************************************************************************************/
	public class ErrorCode{
		/**正常返回*/
		public final static int ERROR_NONE = 0;
		/**通用错误*/
		public final static int ERROR_ERROR = -1;
		/**文件不存在*/
		public final static int ERROR_FILE_NOT_EXIST = -101;
		/**sd卡出现错误*/
		public final static int ERROR_SD_CARD_ERROR = -102;
		/**当前文件正在上传中*/
		public final static int ERROR_FILE_IS_UPLOADING = -103;
		/**当前文件上传正在停止中*/
		public final static int ERROR_FILE_IS_STOPPING = -104;
		/**当前文件正在等待队列中*/
		public final static int ERROR_FILE_IS_WAITTING = -105;
		/**该次上传任务已经删除*/
		public final static int ERROR_TASK_IS_REMOVED = -106;
		/**ftp连接错误*/
		public final static int ERROR_FTP_CONNECT = -107;
		/**服务器返回为null*/
		public final static int ERROR_SERVER = -108;
		/**上传超时（15s没有进度更新）*/
		public final static int ERROR_TIME_OUT = -109;
		
	}
	
	/**
	 * Task states that are kept on the queued task and passed to onUpdateStatus.
	 */
	public class Status{
		/**等待队列中*/
		public final static int IDLE = 201;
		/**正在上传中*/
		public final static int RUNNING = 202;
		/**正在停止上传*/
		public final static int STOP = 203;
	}
	
	/**
	 * Values for the op query parameter that requestFileInfo sends.
	 */
	public class Action{
		/** 创建*/
		public final static String CREATE = "c";
		/** 删除*/
		public final static String DELETE = "d";
		/** 读取*/
		public final static String READ = "r";
	}
	
	/**
	 * Names used in the query strings of requestFileInfo, together with the JSON field names of
	 * the server's upload record.
	 */
	public class Parameters{
		/**上传文件名称*/
		public final static String FILE_NAME = "name";
		/**上传文件长度*/
		public final static String FILE_LENGTH = "length";
		/**上传文件的源文件ID*/
		public final static String ID = "id";
		/**文件操作*/
		public final static String ACTION = "op";
		/** 文件ID*/
		public final static String JSON_FILE_ID = "file_id";
		/** 文件名称*/
		public final static String JSON_FILE_NAME = "file_name";
		/** 文件长度*/
		public final static String JSON_FILE_SIZE = "file_size";
		/** 已经上传的文件大小*/
		public final static String JSON_REAL_SIZE = "real_size";
		/** 上传日期*/
		public final static String JSON_UPLOAD_DATE = "upload_date";
	}

}
