/*
 * Static helpers that send HTTP requests on Android through two client stacks. Apache HttpClient
 * handles text GET and POST calls, with retries for connection type 1. HttpURLConnection handles
 * raw streams, byte arrays, file downloads that can resume by byte range, and multipart uploads.
 * All calls share the static connect and read timeouts set by init, a debug flag that gates error
 * logging, and an optional pooled HttpClient that is built lazily and discarded by
 * shutdownHttpClient. Most failures are caught and logged, then reported as null, false or an
 * empty string instead of being thrown.
 */
package com.seltetec.nfmedia.net;

import android.content.Context;
import android.net.Proxy;
import android.util.Log;

import com.seltetec.common.share.net.DefaultSSLSocketFactory;
import com.seltetec.common.share.net.NetWorkUtil;
import com.seltetec.common.share.net.StreamTool;
import com.seltetec.common.share.net.StringUtils;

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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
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
     * Gates the Log.e and Log.d calls and some Log.i calls; the retry log inside getHttpResponse
     * is written whatever this flag holds.
     */
    private static boolean DEBUG = true;

    /**
     * Both values are in milliseconds and seed the mutable timeouts below. Those timeouts are read
     * each time a connection or client is built, so a later init only affects connections made
     * after it.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    private static final int DEFAULT_READ_TIMEOUT = 15000;
    private static int connect_timeout = DEFAULT_CONNECT_TIMEOUT;
    private static int read_timeout = DEFAULT_READ_TIMEOUT;
    /**
     * When true, getResponse reuses the single pooled client from getHttpClient; when false, it
     * builds a new DefaultHttpClient for every request.
     */
    private static boolean user_static_client = false;

    /**
     * Retry count and pause, in milliseconds, for the loop in the five-argument getHttpResponse.
     */
    private static final int DEFAULT_RETRY_TIEMS = 3;
    private static final int DEFAULT_RETRY_DELAY = 500;

    /**
     * Shared client, created lazily and cleared only under the class lock, by getHttpClient and
     * shutdownHttpClient.
     */
    private static HttpClient httpClient;
    private static final int BUFFER_SIZE = 4096;

    /**
     * Non-positive arguments leave the current value unchanged. For example, init(0, 30000) keeps
     * the 5000 ms connect timeout and sets the read timeout to 30000 ms.
     */
    public static void init(int connect_time_out, int read_time_out) {
        if (connect_time_out > 0) {
            HttpNetworkUtils.connect_timeout = connect_time_out;
        }
        if (read_time_out > 0) {
            HttpNetworkUtils.read_timeout = read_time_out;
        }
    }

    public static void userStaticHttpClient(boolean userStaticHttpClient) {
        HttpNetworkUtils.user_static_client = userStaticHttpClient;
    }

    public static void debug(boolean debug) {
        DEBUG = debug;
    }

    /**
     * 发送请求
     * 
     * @param context
     *            应用上下文
     * 
     * @param url
     *            请求地址
     */
    public static String getHttpResponse(final Context context, final String url) {
        // GET with no extra headers. The encoding exception cannot come from a GET here, because
        // only a POST body is encoded; any failure returns null.
        String result = null;
        try {
            result = getHttpResponse(context, false, url, null, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 发送请求
     * 
     * @param context
     *            应用上下文
     * 
     * @param url
     *            请求地址
     */

    public static String getHttpResponse(final Context context, final String url, final List<BasicNameValuePair> postBody) {
        // POST variant. An encoding failure while building the form body is printed and turned
        // into a null result.
        String result = null;
        try {
            result = getHttpResponse(context, true, url, null, postBody);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据传入的请求数据返回结果
     * 
     * @param context
     *            应用上下文
     * @param isPost
     *            url调用的方法(GET or POST)
     * @param strurl
     *            url地址
     * @param requestHead
     *            请求头
     * @param postBody
     *            请求体
     */
    public static String getHttpResponse(final Context context, boolean isPost, final String strurl, List<BasicNameValuePair> requestHead,
            List<BasicNameValuePair> postBody) throws UnsupportedEncodingException {

        // The connection type picks the proxy settings in getResponse and decides whether the
        // retry loop below runs.
        int connectionType = NetWorkUtil.getConnectType(context);

        // keepAlive is passed as false, so getResponse sends "Connection: close" on every request
        // made from here.
        HttpResponse httpResp = getResponse(connectionType, isPost, strurl, requestHead, postBody, false);

        String result = getStringByHttpRequest(httpResp);

        // 针对返回给的参数或者返回给客户端的是代理的html页面。报错为不合法的以<开头
        if (connectionType == 1) {
            // Retries run only for type 1. For any other type, a null body or a body starting with
            // "<" is returned as it is.
            int reConnectionTime = 0;
            // A worked case: if every attempt fails, the counter reaches 1, 2 and then 3 after
            // three retries. The next test returns null, so at most four requests are made and
            // about 1500 ms is spent sleeping.
            while (result == null || result.startsWith("<")) {
                // 失败三次后，直接认为连接不成功了
                if (reConnectionTime >= DEFAULT_RETRY_TIEMS) {
                    return null;
                }

                // try again and again
                httpResp = getResponse(connectionType, isPost, strurl, requestHead, postBody, false);
                result = getStringByHttpRequest(httpResp);
                reConnectionTime++;
                Log.i(TAG, "返回结果是 " + result + ", 重连第 " + reConnectionTime + " 次");

                try {
                    // The pause follows every retry, including one that succeeded, so a good retry
                    // still waits 500 ms before the loop test lets it return.
                    Thread.sleep(DEFAULT_RETRY_DELAY);
                } catch (InterruptedException e) {
                    if (DEBUG)
                        Log.e(TAG, "connectionWithApache, e=" + e.toString());
                }
            }
        }

        // When httpResp is null, getStringByHttpRequest has already produced null, so this block
        // mainly adds the log line.
        if (httpResp == null) {
            if (DEBUG)
                Log.e(TAG, "getResponse 返回的是空值，没有网络，或者信号差");
            result = null;
        }

        return result;
    }

    /**
     * 根据url，send the http request，and return the stringcontents
     * 
     * @param context
     *            应用上下文
     * @param strurl
     *            网址
     * @return url对应地址的文本，如果请求失败，返回null.
     */
    public static String getStringFromUrl(final Context context, final String strurl) {
        // Reads the whole body into memory and decodes it as UTF-8, whatever charset the server
        // declares. It returns null when getInputStream gives no stream, meaning a non-200 and
        // non-206 status or an error, or when reading fails.
        InputStream in = null;
        BufferedInputStream bufferIn = null;
        BufferedOutputStream bufferOut = null;
        String result = null;
        ByteArrayOutputStream baos = null;
        try {

            in = getInputStream(context, strurl);
            if (in != null) {

                baos = new ByteArrayOutputStream();
                bufferOut = new BufferedOutputStream(baos);

                bufferIn = new BufferedInputStream(in);
                byte[] buffer_temp = new byte[BUFFER_SIZE];
                // Copies in chunks of up to BUFFER_SIZE bytes until read returns -1 at the end of
                // the stream.
                for (int i = bufferIn.read(buffer_temp, 0, buffer_temp.length); i != -1; i = bufferIn.read(buffer_temp, 0, buffer_temp.length)) {
                    bufferOut.write(buffer_temp, 0, i);
                }
                bufferOut.flush();
                bufferOut.close();
                // Closing bufferIn in the finally block also closes the wrapped connection stream.
                result = new String(baos.toByteArray(), "UTF-8");
                return result;
            }

        } catch (IOException e) {
            if (DEBUG)
                Log.e(TAG, "getStringFromUrl : " + e + ", url is " + strurl);
        } finally {
            try {
                if (bufferOut != null)
                    bufferOut.close();
                if (bufferIn != null)
                    bufferIn.close();

            } catch (IOException e) {
                if (DEBUG)
                    Log.e(TAG, "getStringFromUrl, " + e);
            }

        }

        return result;
    }

    /**
     * Sends the default headers with no Range. The caller owns the returned stream and must close
     * it.
     */
    public static InputStream getInputStream(final Context context, final String strurl) {
        return getInputStream(context, strurl, getDefaultHeader());
    }

    /**
     * Builds a resume request: the Range header is added only when startPos is above zero. For
     * example, startPos 1024 and endPos 2047 send "bytes=1024-2047", asking for 1024 bytes. With
     * startPos 0 the whole resource is requested and etag is ignored.
     */
    public static InputStream getInputStream(final Context context, final String strUrl, final long startPos, final long endPos, final String etag) {
        List<BasicNameValuePair> headers = getDefaultHeader();

        // The Referer is set to the requested URL itself.
        headers.add(new BasicNameValuePair("Referer", strUrl));
        if (startPos > 0) {
            headers.add(new BasicNameValuePair("Range", "bytes=" + startPos + "-" + endPos));

            // If-Match is sent only together with Range. When the server's entity tag no longer
            // matches, it answers with a status other than 200 or 206, and the caller gets null
            // instead of bytes from a changed file.
            if (!StringUtils.isEmpty(etag)) {
                headers.add(new BasicNameValuePair("If-Match", etag));
            }
        }

        return getInputStream(context, strUrl, headers);
    }

    public static InputStream getInputStream(final Context context, final String strurl, final List<BasicNameValuePair> headers) {

        // If the connection could not be created, conn is null. The resulting exception on connect
        // is caught below, and null is returned.
        HttpURLConnection conn = getConnectedHttpUrlConnection(context, strurl, headers);
        InputStream is = null;
        try {
            conn.connect();
            // Status 200, or 206 for a partial-content reply to a Range request, counts as success.
            if (conn.getResponseCode() != 200 && conn.getResponseCode() != 206) {
                is = null;
                // On a rejected status the connection is released here. On success it stays open
                // so the caller can read from the returned stream.
                conn.disconnect();
            } else {
                is = conn.getInputStream();

            }
        } catch (Exception e) {
            if (DEBUG)
                Log.e(TAG, "getInputStream " + e + "  " + strurl);
        }
        return is;
    }

    public static byte[] getHttpData(final Context context, final String strurl) {
        return getHttpData(context, strurl, null);
    }

    /**
     * Unlike getInputStream, this method accepts only status 200, so a 206 partial reply yields
     * null. A null headers list means no request properties are set.
     */
    public static byte[] getHttpData(final Context context, final String strurl, final List<BasicNameValuePair> headers) {
        HttpURLConnection conn = getConnectedHttpUrlConnection(context, strurl, headers);
        byte[] data = null;
        try {
            conn.connect();
            if (conn.getResponseCode() != 200) {
                data = null;
            } else {
                InputStream is = conn.getInputStream();
                if (is != null) {
                    // The stream is fully consumed by StreamTool before the finally block
                    // disconnects, so the returned array does not depend on the connection.
                    data = StreamTool.readStream(is);
                }
            }
        } catch (Exception e) {
            if (DEBUG)
                Log.e(TAG, "getInputStream " + e + "  " + strurl);

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return data;
    }

    /**
     * 根据url，append the http response to the specified filePath.
     * 
     * @param context
     *            应用上下文
     * @param savePath
     *            the downloading filepath
     * @param strurl
     *            the download address
     * @return true if downaload is successfully， otherwise return false
     */
    public static boolean downloadToFile(final Context context, final String strurl, long startPos, long endPos, final String etag,
            final String savePath) {
        // Appends to savePath instead of overwriting it, which lets a ranged request continue a
        // partial file. With startPos 0 no Range is sent, and the full body is appended after
        // whatever the file already holds.
        InputStream in = null;
        FileOutputStream fos = null;
        boolean bRet = false;
        try {

            in = getInputStream(context, strurl, startPos, endPos, etag);
            if (in == null) {
                bRet = false;
            } else {
                File file = new File(savePath);
                fos = new FileOutputStream(file, true);
                final byte[] temp = new byte[BUFFER_SIZE];
                int count = in.read(temp);
                // read on a non-empty buffer blocks until it gets at least one byte, so it returns
                // either a positive count or -1; the loop therefore ends only at end of stream.
                while (count > 0) {
                    fos.write(temp, 0, count);
                    count = in.read(temp);
                }
                fos.flush();
                fos.close();
                fos = null;
                // True is set only after the whole body has been written. An IOException partway
                // through leaves the bytes already appended in the file and returns false.
                bRet = true;
            }

        } catch (IOException e) {
            if (DEBUG)
                Log.e(TAG, "downloadToFile " + e + "  " + strurl);

        } finally {
            try {
                if (fos != null)
                    fos.close();

                if (in != null)
                    in.close();
            } catch (Exception e) {

            }
        }
        return bRet;
    }

    public static boolean downloadToFile(final Context context, final String strurl, final String savePath) {

        InputStream in = null;
        FileOutputStream fos = null;
        boolean bRet = false;
        try {

            in = getInputStream(context, strurl);
            if (in == null) {
                bRet = false;
            } else {
                File file = new File(savePath);
                // Creating the file requires its parent directory to exist; otherwise the
                // IOException makes the method return false. An existing file is left in place
                // here and then truncated on the next line.
                file.createNewFile();
                fos = new FileOutputStream(file);

                final byte[] temp = new byte[BUFFER_SIZE];
                int count = in.read(temp);
                while (count > 0) {
                    fos.write(temp, 0, count);
                    count = in.read(temp);
                }
                fos.flush();
                fos.close();
                fos = null;
                bRet = true;
            }

        } catch (IOException e) {
            if (DEBUG)
                Log.e(TAG, "downloadToFile " + e + "  " + strurl);

        } finally {
            try {
                if (fos != null)
                    fos.close();

                if (in != null)
                    in.close();
            } catch (Exception e) {

            }
        }
        return bRet;
    }

    /**
     * upload the file to the destinaton url inthe form of data stream
     * 
     * @param context
     *            应用上下文
     * @param valueList
     *            包含key和value组合
     * @param dataList
     *            包含key和data组合
     * @param strUrl
     *            上传地址
     * @return 返回String的值
     */
    public static String uploadFile(final Context context, final Hashtable<String, String> valueList, final Hashtable<String, byte[]> dataList,
            final String strUrl) {

        // Builds a multipart/form-data body by hand: all text fields come first, then each
        // byte-array part, then the closing boundary. It returns the response lines joined without
        // separators, or an empty string if the request failed before any line was read.
        StringBuilder sb;
        DataInputStream in = null;
        DataOutputStream out = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String result = "";
        try {
            String BOUNDARY = "---------7d4a6d158c9";
            // The leading CRLF ends the last part's content before the closing boundary.
            byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();// 定义最后数据分隔线
            conn = getConnectedHttpUrlConnection(context, strUrl, null);
            // These settings, including the POST method, must be applied before getOutputStream,
            // because requesting the output stream commits the request.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);

            out = new DataOutputStream(conn.getOutputStream());
            {
                sb = new StringBuilder();
                // Hashtable iteration order is unspecified, so the order of the fields in the body
                // may vary. Keys and values are turned into bytes with the platform default
                // charset.
                if (valueList != null && !valueList.isEmpty()) {
                    Set<String> key = valueList.keySet();
                    for (Iterator<String> iteratorValue = key.iterator(); iteratorValue.hasNext();) {
                        String fileName = iteratorValue.next();
                        String value = (String) valueList.get(fileName);
                        sb.append("--");
                        sb.append(BOUNDARY);
                        sb.append("\r\n");
                        sb.append("Content-Disposition: form-data;" + "name=\"" + fileName + "\"");
                        sb.append("\r\n");
                        sb.append("\r\n");
                        sb.append(value);
                        sb.append("\r\n");
                    }
                    out.write(sb.toString().getBytes());
                }

                // Each map key serves as both the form field name and the file name.
                if (dataList != null && !dataList.isEmpty()) {
                    Set<String> key = dataList.keySet();
                    for (Iterator<String> iteratorData = key.iterator(); iteratorData.hasNext();) {
                        String fileName = iteratorData.next();
                        byte[] data = dataList.get(fileName);
                        // only the header of this part is written below
                        sb.setLength(0);
                        // in is null only before the first file part. Every later part therefore
                        // starts with a CRLF that ends the previous part's raw bytes, which are
                        // written with no trailing line break.
                        if (in != null)
                            sb.append("\r\n");
                        sb.append("--");
                        sb.append(BOUNDARY);
                        sb.append("\r\n");
                        sb.append("Content-Disposition: form-data;" + "name=\"" + fileName + "\";" + "filename=\"" + fileName + "\"" + "\r\n");
                        sb.append("Content-Type:application/octet-stream\r\n\r\n");

                        out.write(sb.toString().getBytes());
                        in = new DataInputStream(new ByteArrayInputStream(data));
                        byte[] bufferOut = new byte[4096];
                        int bytes = 0;
                        // Copies the part's bytes into the request body in chunks of up to 4096
                        // bytes.
                        while (-1 != (bytes = in.read(bufferOut))) {
                            out.write(bufferOut, 0, bytes);
                        }
                    }
                    if (in != null) {
                        in.close();
                        in = null;
                    }

                }
                // The closing boundary is written even when both maps are empty or null.
                out.write(end_data);
                out.flush();
                out.close();
                out = null;
            }

            // The response is read without checking the status. For an error status,
            // HttpURLConnection throws here, and the catch leaves result as the empty string.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            if (DEBUG)
                Log.e(TAG, "uploadFile, e=" + e);
        } finally {
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
                if (reader != null)
                    reader.close();

            } catch (Exception e) {
            }
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    /**
     * 获取对应地址地url Connection链接
     * 
     * @param context
     *            应用上下文
     * @param strUrl
     *            地址
     * @param headers
     *            指定的请求头信息
     * @return 未连接的HttpURLConnection，出错时可能为null
     */
    public static HttpURLConnection getConnectedHttpUrlConnection(final Context context, final String strUrl, final List<BasicNameValuePair> headers) {

        // Opening the URL does not connect it. Callers still have to call connect or request a
        // stream, after setting anything that must precede the connection.
        HttpURLConnection httpConnect = null;

        // get default proxy ip and port.
        String proxyHost = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();

        java.net.Proxy javaProxy = null;
        // A proxy is used only when the platform reports a default proxy host and the connection
        // type is 1. Otherwise the system default routing applies.
        if (proxyHost != null && NetWorkUtil.getConnectType(context) == 1) {
            // WAP接入点
            InetSocketAddress scoketAddress = new InetSocketAddress(proxyHost, port);
            javaProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, scoketAddress);
        }

        try {
            URL url = new URL(strUrl);
            if (javaProxy != null) {
                httpConnect = (HttpURLConnection) url.openConnection(javaProxy);
            } else {
                httpConnect = (HttpURLConnection) url.openConnection();
            }

            // Timeouts are taken from the static fields at creation time, so a later init does not
            // change connections already returned.
            httpConnect.setConnectTimeout(connect_timeout);
            httpConnect.setReadTimeout(read_timeout);
            httpConnect.setDoInput(true);

            // setRequestProperty replaces an earlier value of the same name, so when the list
            // holds a duplicate, its last entry wins.
            if (headers != null) {

                for (BasicNameValuePair haderValue : headers) {
                    httpConnect.setRequestProperty(haderValue.getName(), haderValue.getValue());
                }
            }

        } catch (Exception e) {
            if (DEBUG)
                Log.e(TAG, "getConnectedHttpUrlConnection:: e = " + e);
        }
        return httpConnect;
    }

    /** get the http default request header setting */
    public static List<BasicNameValuePair> getDefaultHeader() {
        // A new mutable list is built on every call, so callers such as the ranged getInputStream
        // can append headers without affecting each other.
        List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "*/*"));
        headers.add(new BasicNameValuePair("Accept-Language", "zh-CN"));
        headers.add(new BasicNameValuePair("Charset", "UTF-8"));
        headers.add(new BasicNameValuePair("Connection", "Keep-Alive"));
        return headers;
    }

    /**
     * Builds a GET or POST with the optional form body and headers, then executes it on the pooled
     * or a fresh client. Any execution error is logged and turned into a null response, while an
     * encoding failure in the form body is thrown to the caller.
     */
    private static HttpResponse getResponse(final int connectionType, boolean isPost, final String url, final List<BasicNameValuePair> requestHead,
            final List<BasicNameValuePair> postBody, boolean keepAlive) throws UnsupportedEncodingException {

        HttpUriRequest request = null;
        HttpClient httpClient = null;
        if (user_static_client) {
            httpClient = getHttpClient(connectionType);
        } else {
            httpClient = getApacheClient(connectionType);
        }
        // With isPost true and a null postBody, the request is sent as a POST with no entity.
        if (isPost) {
            request = new HttpPost(url);
            if (postBody != null) {
                // post请求参数
                ((HttpPost) request).setEntity(new UrlEncodedFormEntity(postBody, HTTP.UTF_8));
            }
        } else {
            request = new HttpGet(url);
        }

        // set requst head.
        if (requestHead != null) {
            for (BasicNameValuePair basicNameValuePair : requestHead) {
                request.addHeader(basicNameValuePair.getName(), basicNameValuePair.getValue());
            }
        }

        // setHeader replaces any Connection header that was added from requestHead just above, so
        // this flag has the final say.
        if (keepAlive) {
            request.setHeader("Connection", "Keep-Alive");
        } else {
            request.setHeader("Connection", "close");
        }

        HttpResponse httpResponse = null;

        try {
            // 开始执行连接
            httpResponse = httpClient.execute(request);
        } catch (Exception e) {
            if (DEBUG)
                Log.e(TAG, "getResponse(): Exception " + e);
        }
        return httpResponse;

    }

    private static String getStringByHttpRequest(HttpResponse httpResp) {
        String result = null;
        if (httpResp != null) {
            HttpEntity entity = httpResp.getEntity();
            try {
                byte[] data;
                // The body is decoded as UTF-8 whatever charset the response declares, and the
                // status code is not checked. An error page is therefore returned as text too.
                data = entity != null ? EntityUtils.toByteArray(entity) : null;
                if (data != null) {
                    result = new String(data, HTTP.UTF_8);
                }
            } catch (UnsupportedEncodingException e) {
                if (DEBUG)
                    Log.e(TAG, "getStringByHttpRequest, e=" + e.toString());
            } catch (IOException e) {
                if (DEBUG)
                    Log.e(TAG, "connectionWithApache(): " + e);
            }
        }

        return result;
    }

    /**
     * Builds a new client for each request, with the proxy and timeouts that are current at the
     * time of the call. No scheme registry is given, so the DefaultHttpClient defaults apply.
     */
    private static HttpClient getApacheClient(final int connectionType) {
        HttpParams httpParamas = new BasicHttpParams();
        if (connectionType == 1) {
            // set proxy if is wap connection
            String host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            // A port of -1 means no default proxy port, so the proxy is set only when both host
            // and port are present.
            if (host != null && port != -1) {
                httpParamas.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
            }

        } else if (connectionType == 0) {
            if (DEBUG)
                Log.d(TAG, "没有打开网络连接");
        } else {
            if (DEBUG)
                Log.d(TAG, "wifi或者net联网");
        }

        // set the timeout
        HttpConnectionParams.setConnectionTimeout(httpParamas, connect_timeout);
        HttpConnectionParams.setSoTimeout(httpParamas, read_timeout);
        return new DefaultHttpClient(httpParamas);
    }

    /** get the HttpClient instance */
    private static synchronized HttpClient getHttpClient(final int connectionType) {
        // The client is built lazily under the class lock, so only one client is built at a time.
        if (httpClient == null) {
            // setup the connection parameters
            HttpParams params = new BasicHttpParams();
            // All of these parameters, including the proxy chosen for the first caller's
            // connectionType and the current timeouts, are fixed when the client is first built.
            // Later network changes or init calls take effect only after shutdownHttpClient clears
            // the client and a new one is built.
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            // set proxy if is wap connection
            if (connectionType == 1) {
                String host = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                if (host != null && port != -1) {
                    params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
                }

            } else if (connectionType == 0) {
                if (DEBUG)
                    Log.i(TAG, "没有打开网络连接");
            } else {
                if (DEBUG)
                    Log.i(TAG, "wifi或者net联网");
            }

            // set the timeout
            HttpConnectionParams.setConnectionTimeout(params, connect_timeout);
            HttpConnectionParams.setSoTimeout(params, read_timeout);

            // support both HTTP and HTTPS
            SchemeRegistry schReg = new SchemeRegistry();
            // Plain HTTP uses port 80 and HTTPS uses port 443 with DefaultSSLSocketFactory, so
            // requests through the shared client use that factory for their TLS sockets.
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", DefaultSSLSocketFactory.getSocketFactory(), 443));

            // create an HttpClient with the ThreadSafeClientConnManager.
            ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params, schReg);
            // The thread-safe connection manager lets concurrent getResponse calls share this one
            // client.
            httpClient = new DefaultHttpClient(conMgr, params);
        }
        return httpClient;
    }

    /**
     * This shuts down the shared manager and clears the field. A later getHttpClient call builds
     * a new client.
     */
    public static synchronized void shutdownHttpClient() {
        // Holds the same class lock as getHttpClient, so a shutdown cannot interleave with
        // building a client.
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
        }
        httpClient = null;
    }

}
