/*
 * Stream-reading helpers. One reads all remaining bytes as UTF-8 text without closing the stream.
 * The other reads a single line, byte by byte, from a PushbackInputStream.
 */
package com.seltetec.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class StreamTool {

	/**
	 * 读取输入流直到结束，按UTF-8转成字符串
	 */
	public static String inputStream2String1(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4 * 1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}

	/**
	 * 读取一行(以\n、\r或\r\n结尾)，不含行结束符；流已结束时返回null
	 */
	public static String readLine(PushbackInputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			if (c == '\r') {
				// After '\r', one byte is read ahead. If that byte is not '\n', it is pushed back
				// for the next call, which needs room for one byte in the pushback buffer.
				int next = in.read();
				if (next != '\n' && next != -1) {
					in.unread(next);
				}
				break;
			}
			out.write(c);
		}
		// An empty line read before the end returns "", and only reaching the end with nothing
		// read returns null. The line's bytes are decoded as UTF-8 only after the whole line is
		// collected, so multi-byte characters stay intact.
		if (c == -1 && out.size() == 0) {
			return null;
		}
		return out.toString("UTF-8");
	}
}
