/*
 * Writes timestamped log lines to a new file under external storage for each init, XOR-masking
 * every byte with a key derived from the caller's string. init must run first, because it sets the
 * directory, key and buffer, creates the file and writes device and version lines. Until init has
 * run, or if creating the file failed, append and archive return at once. append collects lines in
 * a 1 KB buffer, and flush masks the buffer and appends it to the file. archive copies audio files
 * into the same directory and keeps only a limited number of them.
 */
package com.seltetec.vobilesyncapi.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.seltetec.vobilesyncapi.VobileSyncService;
import com.seltetec.vobilesyncapi.queries.QueryUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class SyncLogger {
	/**
	 * Bytes held before a write; a line longer than this is split across several flushes.
	 */
	private static final int bufferSize = 1024;
	private static File logFile;
	private static String logDir;
	private static Context appContext;
	private static int bufferLength = 0;
	private static byte[] buffer;
	private static String xorKey;
	private static SyncLogger instance;
	private static ArrayList<String> rotatedFiles = new ArrayList<String>();
	/**
	 * Key index for the next masked byte. Only init resets it, so the mask starts from the
	 * beginning of the key in each new file.
	 */
	private static int keyPosition = 0;
	
	private SyncLogger(){}
	
	public static SyncLogger init(Context context, String key) {
		appContext = context;
		// The mask key is the stringMd5 digest of key, not key itself.
		xorKey = QueryUtils.stringMd5(key);
		
		if (instance == null) {
			instance = new SyncLogger();
		}
		
		String appName = "";
		String packageName = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// The directory name uses the app's version name; if the package lookup fails, appName
			// stays as initialised.
			appName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		
		logDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/msync/"+packageName+"."+appName;
		File f = new File(logDir);
		QueryUtils.recreateDirectory(f.getAbsolutePath());
		
		buffer = new byte[bufferSize];
		keyPosition = 0;
		
		// The file is named by a digest of the current time in milliseconds, so each init starts a
		// new .l file.
		String logName = QueryUtils.stringMd5(System.currentTimeMillis() + "");
		logFile = new File(String.format("%s/%s.l", f.getAbsolutePath(), logName));
		try {	
			logFile.createNewFile();
			TelephonyManager telephonyManager = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE));
			String deviceId = null;
			// Without phone-state permission getDeviceId throws SecurityException, and the id is
			// then logged as null.
			try {
				deviceId = telephonyManager.getDeviceId();
			} catch (SecurityException e) {
			}
			append("Info", String.format("Android,%s,%s,%s,%s,%s,%s,%s,%s",
    				Build.BRAND,
    				Build.CPU_ABI,
    				Build.MANUFACTURER,
    				Build.MODEL,
    				Build.VERSION.CODENAME,
    				Build.VERSION.RELEASE,
    				Build.VERSION.SDK_INT,
    				deviceId));
			append("Info", VobileSyncService.version());
			// Flushed at once so the header lines reach the file before the buffer fills.
			flush();
		} catch (IOException e) {
			logFile = null;
			Log.e("mSync Logger", "Cannot create logs.");
		}
		
		return instance;
	}
	
	public static void append(String level, String logLine) {
		if (logFile == null) {
			return;
		}
		
		String output = String.format("[%d][%s]%s\n", System.currentTimeMillis(), level, logLine);
		byte[] data = output.getBytes();
		// A line that does not fit in the remaining space triggers a flush first. A line longer
		// than 1024 bytes is then copied in pieces with a flush after each full piece: a 2500-byte
		// line writes 1024, then 1024, and leaves 452 bytes buffered.
		if (bufferLength + data.length > bufferSize) {
			flush();
		}
		int offset = 0;
		while (offset < data.length && bufferLength < bufferSize) {
			int length = Math.min(data.length - offset, bufferSize - bufferLength);
			System.arraycopy(data, offset, buffer, bufferLength, length);
			bufferLength += length;
			offset += length;
			if (offset < data.length) flush();
		}
	}
	
	public static void archive(String filename) {
		if (logFile == null) {
			return;
		}
		
		try {
			// Once more than 20 copies are tracked, the oldest is deleted before a new one is
			// added, so at most 21 remain.
			if (rotatedFiles.size() > 20) {
				File oldest = new File(rotatedFiles.remove(0));
				oldest.delete();
			}
			
			// The copy is named by the digest of the source file's name with .pcm removed, and it
			// is placed in the log directory.
			String destname = logDir + "/" + QueryUtils.stringMd5((new File(filename)).getName().replace(".pcm", ""));
			rotatedFiles.add(destname);
			QueryUtils.writeStreamToFile(new FileInputStream(filename), destname);
		} catch (FileNotFoundException fex) {
			
		} catch (IOException ex) {
			
		}
	}

	public static void flush() {
		if (instance == null) {
			return;
		}
		
		// Checking exists avoids writing to a removed file, because opening it for append would
		// create it again.
		if (logFile == null || !logFile.exists()) {
			return;
		}
		
		try {	
	        byte[] xored = new byte[bufferLength];
	        byte[] key = xorKey.getBytes();
	        for (int i=0; i<bufferLength; i++) {
	        	// The key index keeps counting across flushes, so the file's bytes are masked as
	        	// one continuous stream.
	        	xored[i] = (byte) (buffer[i] ^ key[keyPosition++ % key.length]);
	        }
	        
			// The file is opened in append mode and closed on each flush, so no handle stays open
			// between writes.
			FileOutputStream outputStream = new FileOutputStream(new File(logFile.getAbsolutePath()), true);
			try {
				outputStream.write(xored, 0, bufferLength);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
			
			buffer = null;
			buffer = new byte[bufferSize];
			bufferLength = 0;
		} catch (IOException e) {
			// On a write failure the buffered lines are dropped, not retried.
			bufferLength = 0;
			e.printStackTrace();
		}
	}
}
