/*
 * A minimal blocking HTTP server. start() binds a ServerSocket and runs one daemon thread that
 * accepts connections and handles each one in turn on that same thread, so a slow serve() delays
 * every later client. handle() parses the request line, headers and query string into maps and
 * calls the subclass's serve(). It then writes an HTTP/1.0 status line and Content-Type, streams
 * the response body and closes the socket. stop() closes the socket, which ends the accept loop,
 * and then waits for the thread.
 */
package com.seltetec.common.net;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A small HTTP/1.0 server with the API of NanoHTTPD 2.0: one thread accepts, each request is answered by
 * serve(uri, method, headers, parms, files) and the connection is closed.
 */
public abstract class NanoHTTPD {

	public enum Method {
		GET, PUT, POST, DELETE, HEAD, OPTIONS
	}

	public static class Response {
		public enum Status {
			OK(200, "OK"), BAD_REQUEST(400, "Bad Request");

			private final int code;
			private final String description;

			Status(int code, String description) {
				this.code = code;
				this.description = description;
			}
		}

		private final Status status;
		private final String mimeType;
		private final InputStream data;

		public Response(Status status, String mimeType, InputStream data) {
			this.status = status;
			this.mimeType = mimeType;
			this.data = data;
		}

		public Response(Status status, String mimeType, String text) {
			// A null text becomes an empty body; any other text is sent as its UTF-8 bytes.
			this(status, mimeType, new ByteArrayInputStream(text == null ? new byte[0] : text.getBytes(java.nio.charset.Charset.forName("UTF-8"))));
		}
	}

	private final String hostname;
	private final int port;
	private ServerSocket serverSocket;
	private Thread thread;

	public NanoHTTPD(int port) {
		this(null, port);
	}

	public NanoHTTPD(String hostname, int port) {
		this.hostname = hostname;
		this.port = port;
	}

	public abstract Response serve(String uri, Method method, Map<String, String> headers,
			Map<String, String> parms, Map<String, String> files);

	public void start() throws IOException {
		serverSocket = new ServerSocket();
		// With no hostname, the socket binds the port on every local address.
		serverSocket.bind(hostname != null ? new InetSocketAddress(hostname, port) : new InetSocketAddress(port));
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Once stop() closes the socket, accept() throws, and the loop then sees
				// isClosed() and exits.
				while (!serverSocket.isClosed()) {
					try {
						handle(serverSocket.accept());
					} catch (IOException e) {
						// closed by stop() or a broken connection
					} catch (IllegalArgumentException e) {
						// malformed request; the connection is already closed
					}
				}
			}
		});
		// As a daemon thread, the thread does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		try {
			serverSocket.close();
			// start() must have run first; otherwise serverSocket is null and the resulting
			// exception is swallowed here.
			thread.join();
		} catch (Exception ignored) {
		}
	}

	private void handle(Socket socket) throws IOException {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// String.valueOf turns a missing line (null) into "null", which splits into one token
			// and is answered with 400.
			String[] line = String.valueOf(in.readLine()).split(" ");
			Response response;
			if (line.length < 2) {
				response = new Response(Response.Status.BAD_REQUEST, "text/plain", "Bad Request");
			} else {
				Map<String, String> headers = new HashMap<String, String>();
				// Headers are read up to the first blank line. Names are trimmed and lowercased,
				// and a later duplicate replaces an earlier one. A line whose colon is missing or
				// at position 0 is dropped. The request body is never read.
				for (String h = in.readLine(); h != null && h.length() > 0; h = in.readLine()) {
					int i = h.indexOf(':');
					if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
				}
				String uri = line[1];
				Map<String, String> parms = new HashMap<String, String>();
				int q = uri.indexOf('?');
				if (q >= 0) {
					// For example, a=1&b=x%20y gives {a: 1, b: x y}. A pair without '=' or with an
					// empty name is skipped. URLDecoder throws IllegalArgumentException on a bad
					// escape, and the accept loop swallows that exception after the socket is
					// closed.
					for (String kv : uri.substring(q + 1).split("&")) {
						int e = kv.indexOf('=');
						if (e > 0) parms.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
					}
					uri = uri.substring(0, q);
				}
				Method method;
				try {
					// A method name outside the enum, such as PATCH, is served as GET.
					method = Method.valueOf(line[0]);
				} catch (IllegalArgumentException e) {
					method = Method.GET;
				}
				// The files map passed to serve() is always empty, because no body is parsed.
				response = serve(URLDecoder.decode(uri, "UTF-8"), method, headers, parms, new HashMap<String, String>());
			}
			OutputStream out = socket.getOutputStream();
			// No Content-Length is sent; the client sees the body end when the socket closes.
			out.write(("HTTP/1.0 " + response.status.code + " " + response.status.description + "\r\nContent-Type: "
					+ response.mimeType + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			if (response.data != null) {
				byte[] buffer = new byte[4 * 1024];
				int len;
				try {
					while ((len = response.data.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					// The response stream is closed even when writing to the client fails.
					response.data.close();
				}
			}
			out.flush();
		} finally {
			socket.close();
		}
	}
}
