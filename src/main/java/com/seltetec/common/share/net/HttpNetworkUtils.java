/*
 * Static HTTP helper with two request paths. The Apache HttpClient path sends GET or POST requests
 * and returns the body decoded as UTF-8 text: getHttpResponse calls getResponse, which builds the
 * request and executes it on a client from getApacheClient or getHttpClient, and then
 * getStringByHttpRequest decodes the body. The HttpURLConnection path starts from
 * getConnectedHttpUrlConnection and serves getInputStream, getHttpData, both downloadToFile
 * variants and the multipart uploadFile. Both paths read the static timeouts, DEBUG flag and
 * client-sharing flag. init should run before requests, because a shared client keeps the timeouts
 * it was built with until shutdownHttpClient clears it.
 */
package com.seltetec.common.share.net;

import android.content.Context;
import android.net.Proxy;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpNetworkUtils {
	private static final String TAG = "HttpNetworkUtils";

	/**
	 * Chunk size in bytes for the copy loops in getStringFromUrl and uploadFile.
	 */
	private static final int BUFFER_SIZE = 4 * 1024;
	/**
	 * Number of extra attempts in getHttpResponse after the first request, so at most four
	 * requests are made.
	 */
	private static final int DEFAULT_RETRY_TIEMS = 3;
	/**
	 * Pause in milliseconds after each retry in getHttpResponse.
	 */
	private static final int DEFAULT_RETRY_DELAY = 500;
	/**
	 * Default timeouts in milliseconds: 5 s to connect, 15 s between reads.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 5000; 
	private static final int DEFAULT_READ_TIMEOUT = 15000; 
	
	/**
	 * Gates most of the Log calls in this class; the retry message in getHttpResponse is logged
	 * regardless.
	 */
	private static boolean DEBUG = true;
	/**
	 * Read each time a connection or a non-shared client is built, so a change made by init
	 * applies to later requests only.
	 */
	private static int connect_timeout = DEFAULT_CONNECT_TIMEOUT;
	private static int read_timeout = DEFAULT_READ_TIMEOUT;
	/**
	 * When true, getResponse uses the lazily built shared client instead of a new
	 * DefaultHttpClient per call.
	 */
	private static boolean user_static_client = false;
	/**
	 * Shared client; it is built and cleared only under the class lock, in getHttpClient and
	 * shutdownHttpClient.
	 */
	private static HttpClient httpClient;
	
	/**
	 * Values of zero or below keep the current setting; for example, init(0, 20000) leaves the
	 * connect timeout alone and sets the read timeout to 20 s.
	 */
	public static void init(int connecTimeout, int readTimeout){
		if(connecTimeout > 0){
			connect_timeout = connecTimeout;
		}
		if(readTimeout > 0){
			read_timeout = readTimeout;
		}
	}
	
	/**
	 * Read on every getResponse call, so the flag can be switched at any time without rebuilding
	 * anything.
	 */
	public static void userStaticHttpClient(boolean sync){
		user_static_client = sync;
	}
	
	public static void debug(boolean debug){
		DEBUG = debug;
	}
	
	/**
	 * 获取远程返回的数据
	 * @param strUrl url地址
	 * @return 返回数据
	 */
	public static String getHttpResponse(Context context, String strUrl){
		String httpResulet =null;
		try {
			// Plain GET with no extra headers and no body; an encoding exception is printed and
			// turned into a null result.
			httpResulet = getHttpResponse(context, false, strUrl, null, null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpResulet;
		
	}
	
	/**
	 * 获取远程返回的数据
	 * @param strUrl url地址
	 * @return 返回数据
	 */
	public static String getHttpResponse(Context context, String strUrl, List<BasicNameValuePair> params){
		String httpResulet = null;
		try {
			// POST with params form-encoded as UTF-8 and no extra headers; failures return null.
			httpResulet = getHttpResponse(context, true, strUrl, null, params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpResulet;
		
	}
	
	/**
	 * Returns the body text, or null when no response arrives, the body can't be read, or the
	 * retries on connection type 1 run out.
	 */
	public static String getHttpResponse(Context context, boolean bpost,
			String strUrl, List<BasicNameValuePair> requestHead,
			List<BasicNameValuePair> params) throws UnsupportedEncodingException {
		String strReturn = null;
		// The connection type is read once and reused for all retries, so a network change during
		// the retries isn't picked up.
		int connectionType = NetWorkUtil.getConnectType(context);
		HttpResponse httpResp = null;
		// KeepAlive is false, so getResponse sends "Connection: close" on every request from this
		// method.
		httpResp = getResponse(connectionType, bpost, strUrl, requestHead, params, false);
		strReturn = getStringByHttpRequest(httpResp);
		
		//代理方式联网时，结果出错则重连几次
		if (connectionType == 1) {
			int reConnectionTime = 0;
			// A null body, or one whose text starts with "<", counts as a failure. On this path
			// such a body is never returned; it ends in null once the retries are used up.
			while (strReturn == null ||  strReturn.startsWith("<")) {
				// The limit is checked before each retry, so reConnectionTime reaches 3 after
				// three retries, and the next pass returns null.
				if (reConnectionTime >= DEFAULT_RETRY_TIEMS) {
					return null;
				}
				httpResp = getResponse(connectionType, bpost, strUrl, requestHead, params,false);
				strReturn = getStringByHttpRequest(httpResp);
				reConnectionTime++;
				Log.i(TAG, "返回结果是 "+strReturn+", 重连第 "+reConnectionTime+" 次");
				try {
					// The pause follows every retry, including one that succeeded, before the loop
					// condition is checked again.
					Thread.sleep(DEFAULT_RETRY_DELAY);
				} catch (InterruptedException e) {
					if (DEBUG) {
						Log.e(TAG, "connectionWithApache, e="+e.toString());
					}
				}
			}
		}
		
		// A null response means the last execute threw; getStringByHttpRequest has then already
		// given null, and this only adds the log line.
		if (httpResp == null) {
			if (DEBUG) {
				Log.e(TAG, "getResponse 返回的是空值，没有网络，或者信号差");
			}
			strReturn = null;
		}
		return strReturn;
	}
	
	/**
	 * 获取远程返回的缓冲数据
	 * @param strurl  url地址
	 * @return 返回数据
	 */
	public static String getStringFromUrl(Context context, String strurl) {
		// Reads the whole stream from getInputStream, so it includes the default headers and
		// accepts 200 or 206. The result is always decoded as UTF-8, whatever charset the server
		// declares.
		InputStream in = null;
		BufferedOutputStream dataOut = null;
		BufferedInputStream dataIn = null;
		try {
			in = getInputStream(context, strurl);
			if (in == null) {
				return null;
			}
			// The body is buffered fully in memory before decoding, so a multi-byte character
			// split across reads is still decoded intact.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dataOut = new BufferedOutputStream(baos);
			dataIn = new BufferedInputStream(in);

			byte[] bytes = new byte[BUFFER_SIZE];
			int count = 0;
			
			while ((count = dataIn.read(bytes, 0, bytes.length)) != -1) {
				dataOut.write(bytes, 0, count);
			}
			dataOut.flush();
			// Closing the buffered stream flushes into baos; closing a ByteArrayOutputStream has
			// no effect, so toByteArray still works on the next line.
			dataOut.close();
			// Closing dataIn in finally closes the connection's stream, but the HttpURLConnection
			// itself is not disconnected here.
			String strReturn = new String(baos.toByteArray(), HTTP.UTF_8);
			return strReturn;
		} catch (IOException e) {
			if(DEBUG){
				Log.e(TAG, "getStringFromUrl : " + e + ", url is " + strurl);
			}
		} finally {
			try {
				if (dataOut != null) {
					dataOut.close();
				}
				if (dataIn != null) {
					dataIn.close();
				}
			} catch (IOException e) {
				if(DEBUG){
					Log.e(TAG, "getStringFromUrl, " + e);
				}
			}
		}
		return null;
	}
	
	
	/**
	 * 获取url的输入流
	 * @param strurl  url地址
	 * @return 输入流
	 */
	public static InputStream getInputStream(Context context, String strurl) {
		// Sends only the four headers from getDefaultHeader.
		return  getInputStream(context, strurl, getDefaultHeader());
	}
	
	/**
	 * 获取远程返回的数据 对于下载一段的部分 Header的设置
	 * @param context 上下文
	 * @param strUrl 目标url地址
	 * @param startPos 开始字节
	 * @param endPos 结束字节
	 * @param etag etag 连续下载问题
	 * @return 返回输入流
	 */
	public static InputStream getInputStream(Context context, String strUrl, long startPos, long endPos, String etag) {
		// getDefaultHeader returns a new list, so the Referer and Range entries added here don't
		// leak into other requests.
		List<BasicNameValuePair> headerValue = getDefaultHeader();
		headerValue.add(new BasicNameValuePair("Referer", strUrl));
		// A Range header is sent only for startPos > 0; for example, startPos 1024 and endPos 2047
		// give "bytes=1024-2047". With startPos 0 the whole resource is requested and endPos is
		// ignored.
		if (startPos > 0) {
			headerValue.add(new BasicNameValuePair("Range", "bytes=" + startPos + "-" + endPos));
			// If-Match makes the server refuse the range when the entity tag differs. That reply
			// is neither 200 nor 206, so getInputStream returns null.
			if (!StringUtils.isEmpty(etag)) {
				headerValue.add(new BasicNameValuePair("If-Match", etag));
			}
		}
		
		return getInputStream(context, strUrl, headerValue);
	}
	
	/**
	 * 获取远程返回的输入流
	 * @param strurl url地址
	 * @param headValue 头部设置
	 * @return 返回输入流
	 */
	public static InputStream getInputStream(Context context, String strurl,
			List<BasicNameValuePair> headValue) {
		// If the URL can't be opened, conn is null; connect() then throws inside the try and the
		// method returns null.
		HttpURLConnection conn = getConnectedHttpUrlConnection(context, strurl,
				headValue);

		InputStream is = null;
		try {
			// On success the caller owns the returned stream and must close it; the connection is
			// left open for that stream.
			conn.connect();
			// Anything other than 200 or 206 Partial Content is rejected, and the connection is
			// released.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				conn.disconnect();
				return null;
			}
			is = conn.getInputStream();
		} catch (Exception e) {
			if(DEBUG){
				Log.e(TAG,"getInputStream " + e + "  " + strurl);
			}
		}
		// Null after any exception, or when the status code was rejected.
		return is;
	}
	
	/** 获取远程返回的数据流
	 * @param strurl url地址
	 * @return 返回数据流
	 */
	public static byte[] getHttpData(Context context, String strurl) {
		// Passes no headers, so unlike getInputStream this sends none of the defaults.
		return getHttpData(context, strurl, null);
	}
	
	/** 获取远程返回的数据流
	 * @param strurl url地址
	 * @param headValue 头部参数
	 * @return 返回数据流
	 */
	public static byte[] getHttpData(Context context, String strurl,
			List<BasicNameValuePair> headValue) {
		HttpURLConnection conn = getConnectedHttpUrlConnection(context, strurl,
				headValue);
		byte[] data = null;
		try {
			conn.connect();
			// Only 200 is accepted here; a 206 partial reply gives null. The early return still
			// goes through finally, which disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			if (is != null) {
				data = StreamTool.readStream(is);
			}
		} catch (Exception e) {
			if(DEBUG){
				Log.e(TAG, "getInputStream " + e + "  " + strurl);
			}
		} finally {
			// The body is read into the array before this disconnect, so the returned bytes don't
			// depend on the connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return data;
	}
	
	/**
	 * 将流数据写入到文件
	 * @param context 上下文
	 * @param strurl 目标url
	 * @param startPos 开始字节
	 * @param endPos 结束字节
	 * @param Etag etag 连续下载问题
	 * @param SavePath 要保存的文件地址
	 * @return 返回成功或失败
	 */
	public static boolean downloadToFile(Context context, String strurl, long startPos, long endPos, String Etag, String SavePath) {
		
		// Starts as true and is cleared only by an IOException; a null stream returns false
		// directly.
		boolean bRet = true;
		InputStream in = null;
		FileOutputStream fos = null;
		
		try {
			//根据传递的url地址 获取输入流
			in = getInputStream(context, strurl, startPos, endPos, Etag);
			if (in == null) {
				return false;
			}
			//创建写入 文件和流
			File file = new File(SavePath);
			// Append mode puts the bytes at the end of the file whatever startPos is, so for
			// resuming, startPos should equal the current file length.
			fos = new FileOutputStream(file, true);

			//定义BufferSize
			int bufferSize = 4096;
			byte[] temp = new byte[bufferSize];
			int bytesRead = 0;
			
			//循环下载
			while ((bytesRead = in.read(temp)) > 0) {
				fos.write(temp, 0, bytesRead);
			}
			
			//并将流写入文件
			fos.flush();
			fos.close();
		} catch (IOException e) {
			bRet = false;
			if(DEBUG){
				Log.e(TAG, "downloadToFile " + e + "  " + strurl);
			}
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		return bRet;
	}
	
	/**
	 * 将流数据写入到文件
	 * @param context 上下文
	 * @param strurl 目标url
	 * @param SavePath 要保存的文件地址
	 * @return 返回成功或失败
	 */
	public static boolean downloadToFile(Context context, String strurl, String SavePath) {
		// Starts as false and becomes true only after the copy and close both finish.
		boolean bRet = false;
		InputStream in = null;
		FileOutputStream fos = null;
		
		try {
			//根据传递的url地址 获取输入流
			in = getInputStream(context, strurl);
			if (in == null) {
				return bRet;
			}
			//创建写入 文件和流
			File file = new File(SavePath);
			// Creates the file if it is missing. Opening without append then truncates an existing
			// file, so the download replaces any earlier content. A missing parent directory
			// throws an IOException and the method returns false.
			file.createNewFile();
			fos = new FileOutputStream(file);

			//定义BufferSize
			int bufferSize = 4096;
			byte[] temp = new byte[bufferSize];
			int bytesRead = 0;
			
			//循环下载
			while ((bytesRead = in.read(temp)) > 0) {
				fos.write(temp, 0, bytesRead);
			}
			
			//并将流写入文件
			fos.flush();
			fos.close();
			bRet = true;
		} catch (IOException e) {
			if(DEBUG){
				Log.e(TAG,"downloadToFile " + e + "  " + strurl);
			}
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		return bRet;
	}
	
	
	/**
	 * 文件上传
	 * @param params 数据内容
	 * @param data 数据文件
	 * @param actionUrl 目标url
	 * @return 返回结果
	 */
	public static String uploadFile(Context context,
			Hashtable<String, String> params,
			Hashtable<String, byte[]> data, String actionUrl) {
		
		// Collects the response lines; any exception sets it to null.
		String result = "";
		OutputStream out = null;
		DataInputStream in = null;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		
		try {
			// The same boundary is used in the Content-Type header and in every part delimiter.
			String BOUNDARY = "---------7d4a6d158c9"; /* 定义数据分隔线 */
			// The leading CRLF ends the last part's data, followed by the closing "--boundary--"
			// delimiter.
			byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();// 定义最后数据分隔线

			// No headers are passed, and a null connection makes the next call throw, which the
			// catch turns into a null result.
			conn = getConnectedHttpUrlConnection(context, actionUrl, null);
			/* 允许Input、Output，不使用Cache */
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			/* 设置传送的method=POST */
			conn.setRequestMethod("POST");
			/* setRequestProperty */
			conn.setRequestProperty("Accept", "*/*");
			// These headers are set directly on the connection; the list from getDefaultHeader is
			// not used here.
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("Charsert", HTTP.UTF_8);
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

			/* 设置DataOutputStream */
			out = new DataOutputStream(conn.getOutputStream());

			StringBuilder sb = new StringBuilder();
			// 上传文件参数信息
			if (params != null && !params.isEmpty()) {
				// 取得参数数据的迭代器
				Iterator<String> iteratorValue = params.keySet().iterator();
				// Hashtable key order is not defined, so the order of fields in the body can vary
				// from call to call.
				while (iteratorValue.hasNext()) {
					// 取得参数Key值
					String name = iteratorValue.next();
					// 取得参数值
					String value = params.get(name);

					sb.append("--");
					sb.append(BOUNDARY);
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data;name=\"" + name
							+ "\"");
					sb.append("\r\n");
					sb.append("\r\n");
					sb.append(value);
					sb.append("\r\n");
				}
				// Every field part ends with CRLF, so the next delimiter follows directly; for
				// example, name "a" and value "v" become "--boundary CRLF Content-Disposition:
				// form-data;name="a" CRLF CRLF v CRLF". getBytes uses the platform default
				// charset.
				out.write(sb.toString().getBytes());
			}
			// 上传数据文件
			// 取得数据文件的迭代器
			if (data != null && !data.isEmpty()) {
				
				// Each entry becomes one file part whose field name is also used as the filename.
				Iterator<String> iteratorData = data.keySet().iterator();
				while (iteratorData.hasNext()) {
					// 取得数据文件Key值
					String name = iteratorData.next();
					// 取得文件的Byte数组值
					byte[] value = data.get(name);

					// 只写入当前文件的头部，已写出的内容不再重复
					sb.setLength(0);
					sb.append("--");
					sb.append(BOUNDARY);
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data;name=\"" + name
							+ "\";filename=\"" + name + "\"\r\n");
					// The blank line after this header separates it from the raw file bytes.
					sb.append("Content-Type:application/octet-stream\r\n\r\n");

					out.write(sb.toString().getBytes());
					in = new DataInputStream(new ByteArrayInputStream(value));
					int bytes = 0;
					byte[] bufferOut = new byte[BUFFER_SIZE];
					// A CRLF follows each file part except the last, which is closed by the
					// leading "\r\n" in end_data.
					while ((bytes = in.read(bufferOut)) != -1) {
						out.write(bufferOut, 0, bytes);
					}
					if (iteratorData.hasNext()) {
						out.write("\r\n".getBytes());
					}
				}

				// Only the stream of the last file is still referenced at this point.
				if (in != null) {
					in.close();
					in = null;
				}
			}
			// 写上结尾标识
			out.write(end_data);
			out.flush();
			// Setting out to null keeps finally from closing it a second time.
			out.close();
			out = null;

			// 定义BufferedReader输入流来读取URL的响应
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = null;
			// Reading the response happens after the whole body is sent; for HTTP error codes of
			// 400 and above, HttpURLConnection.getInputStream throws, so the result is null.
			while ((line = reader.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			result = null;
			if(DEBUG){
				Log.e(TAG, "uploadFile, e="+e);
			}
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// On any failure this returns null. Lines are joined without their line breaks.
		return result;
	}
	
	/** 获取指定地址的HttpURLConnection，代理方式联网时使用系统默认代理
	 * @param strUrl url地址
	 * @param headValue 头部设置
	 * @return 配置好的HttpURLConnection，出错时可能为null
	 */
	public static HttpURLConnection getConnectedHttpUrlConnection(Context context, String strUrl, List<BasicNameValuePair> headValue) {
		
		//获取系统默认的联网代理
		java.net.Proxy javaProxy = null;
		// The system default proxy is read on every call and used only when a host is set and the
		// connection type is 1.
		String proxyHost = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		// On other connection types, or without a default host, the connection opens without an
		// explicit proxy.
		if(proxyHost != null && NetWorkUtil.getConnectType(context) == 1){
			//直接创建Java的Proxy
			InetSocketAddress scoketAddress = new InetSocketAddress(proxyHost,port);
			javaProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, scoketAddress); 
		}
		
		// Any exception in the try is logged, and the connection is returned as far as it got; it
		// is null if the URL was malformed or opening failed.
		HttpURLConnection httpConnect = null;
		try {
			//传递经过封装的Java Proxy
			URL url = new URL(strUrl);
			if (javaProxy != null) {
				httpConnect = (HttpURLConnection) url.openConnection(javaProxy);
			} else {
				httpConnect = (HttpURLConnection) url.openConnection();
			}
			//设置连接参数
			httpConnect.setConnectTimeout(connect_timeout);
			// The current static timeouts are applied per connection, so init affects connections
			// opened after it.
			httpConnect.setReadTimeout(read_timeout);
			httpConnect.setDoInput(true);
			//设置头部数据
			if(headValue != null){
				for (BasicNameValuePair haderValue : headValue) {
					httpConnect.setRequestProperty(haderValue.getName(),
							haderValue.getValue());
				}
			}
			
		} catch (Exception e) {
			if(DEBUG){
				Log.e(TAG,"getConnectedHttpUrlConnection:: e = " + e);
			}
		}
		// The connection is not yet connected; callers call connect() themselves, and uploadFile
		// first sets the method and output mode.
		return httpConnect;
	}

	/** 默认的头部设置
	 * @return 返回List 头部列表
	 */
	public static List<BasicNameValuePair> getDefaultHeader() {
		// A new list on every call, so callers may add entries to it. setRequestProperty replaces
		// earlier values, so a later entry with the same name wins.
		List<BasicNameValuePair> headValue= new ArrayList<BasicNameValuePair>();
		headValue.add(new BasicNameValuePair("Accept", "*/*"));
		headValue.add(new BasicNameValuePair("Accept-Language", "zh-CN"));
		headValue.add(new BasicNameValuePair("Charset", HTTP.UTF_8));
		headValue.add(new BasicNameValuePair("Connection", "Keep-Alive"));
		return headValue;
	}
	
	/** HttpResponse 方式从服务器接收数据
	 * @param connectionType 链接类型
	 * @param bpost 是否是post方式
	 * @param url 链接地址
	 * @param requestHead 头部设置
	 * @param params 内容设置
	 * @param KeepAlive 是否一直保持链接
	 * @return 返回 HttpResponse
	 * @throws UnsupportedEncodingException 
	 */
	private static HttpResponse getResponse(int connectionType, boolean bpost,
			String url, List<BasicNameValuePair> requestHead,
			List<BasicNameValuePair> params, boolean KeepAlive) throws UnsupportedEncodingException {
		HttpResponse httpResp = null;

		 // This local shadows the static shared field; the shared client is reached only through
		 // getHttpClient.
		 HttpClient httpClient = null;
		 
		 // A non-shared client is built per request and is not shut down here.
		 if(user_static_client){
			 httpClient = getHttpClient(connectionType);
		 }else{
			 httpClient = getApacheClient(connectionType);
		 }
		HttpRequestBase httpRequest = null;

		if (bpost) {
			httpRequest = new HttpPost(url);

			// POST without params sends no entity.
			if (params != null) {
				// For example, params a=1 and b="x y" are encoded as the body "a=1&b=x+y".
				UrlEncodedFormEntity formRequest = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				((HttpPost) httpRequest).setEntity(formRequest);
			}
		} else {
			httpRequest = new HttpGet(url);
		}

		//设置头部
		if (requestHead != null) {
			// addHeader appends, so a duplicate name in requestHead sends both values.
			Iterator<BasicNameValuePair> iter = requestHead.iterator();
			while (iter.hasNext()) {
				BasicNameValuePair Value = (BasicNameValuePair) iter.next();
				httpRequest.addHeader(Value.getName(),
						Value.getValue());
			}
		}

		//设置Connection头
		if(KeepAlive){
			// setHeader replaces any Connection entry from requestHead, so the KeepAlive argument
			// always decides this header.
			httpRequest.setHeader("Connection", "Keep-Alive");
		} else {
			httpRequest.setHeader("Connection", "close");
		}

		//用Apache来做
		try {
			// Any exception is logged and gives a null response; the caller consumes the entity.
			httpResp = httpClient.execute(httpRequest);
		} catch (Exception e) {
			if(DEBUG){
				Log.e(TAG, "getResponse(): Exception " + e);
			}
		}
		
		return httpResp;
	}
	
	/** 将HttpResponse的内容按UTF-8转换为字符串
	 * @param httpResp 要读取的Response
	 * @return 内容字符串，出错时为null
	 */
	private static String getStringByHttpRequest(HttpResponse httpResp) {
		byte[] arrayreturn = null;
		String StrUrn = null;
		// A null response yields null without touching the entity.
		if (httpResp != null) {
			HttpEntity entity = httpResp.getEntity();
			try {
				// EntityUtils.toByteArray returns null for an entity without a content stream,
				// which ends here with null.
				arrayreturn = EntityUtils.toByteArray(entity);// 将entity当中的数据转换为字节数组
				if (arrayreturn == null) {
					return null;
				}
			} catch (IOException e) {
				if(DEBUG){
					Log.e(TAG, "connectionWithApache(): " + e);
				}
				return null;
			}
			try {
				// Always decoded as UTF-8, regardless of the Content-Type charset.
				StrUrn = new String(arrayreturn, HTTP.UTF_8);
			} catch(UnsupportedEncodingException e2){
				if(DEBUG){
					Log.e(TAG,"getStringByHttpRequest, e=" + e2.toString());
				}
			}
		}
		return StrUrn;
	}

	/**利用Apache的HttpClient方式，从服务器接收数据
	 * @param connectionType 链接类型
	 * @return HttpClient
	 */
	private static HttpClient getApacheClient(int connectionType) {
		// Fresh parameters and a fresh client are built for each call, so the current timeouts and
		// proxy apply.
		HttpParams httpParamas = new BasicHttpParams();
		if (connectionType == 1) {
			//Apache方法 默认 连接参照系统连接方式来做
			String proxyHost = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();

			// The proxy is set only when both host and port are known; a port of -1 means none is
			// configured.
			if (proxyHost != null && port != -1) {
				// This key is the HttpClient default-proxy route parameter, so every request made
				// by this client goes through that proxy.
				httpParamas.setParameter("http.route.default-proxy", new HttpHost(proxyHost, port));
			}
		} else if (connectionType == 0) {
			if(DEBUG){
				Log.d(TAG, "没有打开网络连接");
			}
		} else {
			if(DEBUG){
				Log.d(TAG, "wifi或者net联网");
			}
		}

		//增加默认的方式
		HttpConnectionParams.setConnectionTimeout(httpParamas, connect_timeout);
		HttpConnectionParams.setSoTimeout(httpParamas, read_timeout);
		// This constructor uses DefaultHttpClient's own connection manager and scheme registry.
		return new DefaultHttpClient(httpParamas);
	}

	
	/**获取共享的HttpClient（线程安全的连接管理）
	 * @param connectionType 网络连接类型
	 * @return HttpClient
	 */
	private static synchronized HttpClient getHttpClient(int connectionType) {
		
		// The null check and the assignment are synchronized, so only one shared client is built.
		// shutdownHttpClient() clears the field, and a new client is then built here.
		if(httpClient == null){
			// Protocol HTTP/1.1 and content charset UTF-8 are set only on the shared client.
			HttpParams httpParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			
			//Apache方法 默认 连接参照系统连接方式来做
			if (connectionType == 1) {
				// connectionType counts only when the shared client is built; later calls with a
				// different type reuse this proxy setting until shutdownHttpClient.
				String proxyHost = Proxy.getDefaultHost();
				int port = Proxy.getDefaultPort();

				if (proxyHost != null && port != -1) {
					httpParams.setParameter("http.route.default-proxy", new HttpHost(proxyHost, port));
				}
			} else if (connectionType == 0) {
				if(DEBUG){
					Log.i(TAG, "没有打开网络连接");
				}
			} else {
				if(DEBUG){
					Log.i(TAG, "wifi或者net联网");
				}
			}

			//增加超时
			HttpConnectionParams.setConnectionTimeout(httpParams, connect_timeout);
			HttpConnectionParams.setSoTimeout(httpParams, read_timeout);
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", DefaultSSLSocketFactory.getSocketFactory(), 443));
			
			// The thread-safe manager lets concurrent requests share one client and its pooled
			// connections.
			ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(httpParams, schReg);
			
			// Timeouts from connect_timeout and read_timeout are fixed here for the client's whole
			// life.
			httpClient = new DefaultHttpClient(conMgr, httpParams);
		}
		
		// Later calls return the same instance, whatever connectionType they pass.
		return httpClient;
	}
	
	/**
	 * 关闭共享HttpClient的连接管理器
	 */
	public static synchronized void shutdownHttpClient(){
		// Shuts down the pooled connections of the shared client, if one exists.
		if(httpClient != null && httpClient.getConnectionManager() != null){
			httpClient.getConnectionManager().shutdown();
		}
		// Clearing the field makes the next getHttpClient call build a new client with the current
		// timeouts and connection type.
		httpClient = null;
	}
}
