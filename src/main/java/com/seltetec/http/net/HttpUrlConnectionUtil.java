/*
 * Opens HttpURLConnections for a Request, setting them up according to its method. GET only
 * applies the headers and timeouts. POST also opens the output stream and lets the request's
 * callback write the body. URL and I/O failures become an AppException with ServerException
 * status, and the connection is returned without its response having been read.
 */
package com.seltetec.http.net;

import com.seltetec.http.net.AppException.ExceptionStatus;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;

public class HttpUrlConnectionUtil {
	
	/**
	 * Both timeouts are in milliseconds, so each is 30 seconds.
	 */
	private static final int CONNECT_TIME_OUT = 30000;
	private static final int READ_TIME_OUT = 30000;
	
	public static HttpURLConnection execute(Request r) throws AppException
	{
		HttpURLConnection conn = null;
		
		switch(r.method) {
		case GET:
			conn = get(r);
			break;
		case POST:
			conn =  post(r);
			break;
		// PUT and DELETE are accepted but give a null connection, so callers must handle null.
		case PUT:
		case DELETE:
			conn = null;
			break;
		default:
			throw new AppException(ExceptionStatus.ParameterException, "the request method "+r.method.name()+"can't not be supported");
		}
		
		return conn;
	}

	private static HttpURLConnection get(Request r) throws AppException {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(r.url);
			conn = (HttpURLConnection) url.openConnection();
			setHeader(conn, r.headers);
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
		} catch (MalformedURLException e) {
			throw new AppException(ExceptionStatus.ServerException, e.getMessage());
		} catch (IOException e) {
			throw new AppException(ExceptionStatus.ServerException, e.getMessage());
		}

		return conn;
	}

	private static HttpURLConnection post(Request r) throws AppException {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(r.url);
			conn = (HttpURLConnection) url.openConnection();
			setHeader(conn, r.headers);
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			if(r.callback!=null){
				// A true return means the callback closed the stream itself; otherwise it is
				// flushed and closed here.
				boolean isClosed = r.callback.onCustomOutput(out);
				if(!isClosed){
					out.flush();
					out.close();
				}
			}
		} catch (MalformedURLException e) {
			throw new AppException(ExceptionStatus.ServerException, e.getMessage());
		} catch (IOException e) {
			throw new AppException(ExceptionStatus.ServerException, e.getMessage());
		}
		
		return conn;
	}
	
	private static void setHeader(HttpURLConnection conn,
			Map<String, String> headers) {
		// A null or empty map adds nothing. addRequestProperty appends to any existing values for
		// the same key instead of replacing them.
		if (headers != null && headers.size() > 0) {
			for (Entry<String, String> entry : headers.entrySet()) {
				conn.addRequestProperty(entry.getKey(), entry.getValue());
			}
		}
	}
}
