package com.seltetec.vobilesyncapi.queries;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.seltetec.vobilesyncapi.VobileSyncService;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AUTH;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.json.JSONException;
import org.json.JSONObject;

public final class QueryUtils {
	
	/**
	 * Each array holds three slots initialized to -5, and resetDefaults writes -5 back into them.
	 */
	private double [] defaultsE= {-5,-5,-5};
	private double [] defaultsF= {-5,-5,-5};
	private double [] defaultsG= {-5,-5,-5};
	
	QueryUtils()
	{
		resetDefaults();
	}
	
	/**
	 * Decodes JPEG-like image data scaled down toward roughly 320 px, rotates it 90° in portrait
	 * orientation, and optionally crops it. Returns null if decoding fails, or if cropping throws.
	 */
	public static Bitmap decodeSampledBitmap(byte[] data, int imageWidth, int imageHeight, Rect partialRect)
	{
		logMemoryInfo();
		Bitmap result = null;
		
		int ratio = 1;
		
		int reqWidth = 320;
		int reqHeight = 320;
		
		// Example: a 1280x720 image gives halves of 640x360. The ratio becomes 2 (320x180 ≤ 320),
		// so the decoded size is 640x360. Images already at or below 320 on both sides keep ratio
		// 1.
		if (imageHeight > reqHeight || imageWidth > reqWidth) {

			final int halfHeight = imageHeight / 2;
			final int halfWidth =  imageWidth/2;

			// Double the sample size until both halved dimensions fit within the requested size.
			while ((halfHeight/ratio) > reqHeight
					|| (halfWidth/ratio) > reqWidth) {
				ratio*= 2;
			}
		}
		int sampledWidth = imageWidth/ratio;
		int sampledHeight = imageHeight/ratio;
		
		new StringBuilder("bitmap w:").append(sampledWidth).append(" h:").append(sampledHeight).append(" sample:").append(ratio);
				
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize is a power of two here, which BitmapFactory honours exactly.
		options.inSampleSize = ratio;
		
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length,options);

		if (bmp != null) {
			Matrix m = new Matrix();
			// Requires the shared service to have a non-null context. Otherwise this throws
			// NullPointerException.
			if(VobileSyncService.sharedService().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				m.postRotate(90); 
			}
			if (partialRect != null) {
				// The crop area is rotated into the sampled bitmap's coordinates in place.
				Rect rect = partialRect;
				// The caller's Rect is overwritten, because rect and partialRect are the same
				// object. The mapping swaps axes: x comes from top, and y is measured from
				// imageHeight minus right/left. All values are divided by ratio to land in
				// sampled-bitmap pixels.
				rect.set(partialRect.top / ratio, (imageHeight - partialRect.right) / ratio, partialRect.bottom / ratio, (imageHeight - partialRect.left) / ratio);

				try {
					new StringBuilder("cropRect: ").append(rect.toString());
					if (rect.left < 0)
						rect.left = 0;
					if (rect.top < 0)
						rect.top = 0;
					// If the crop extends past the bitmap on either axis, the whole bitmap is used
					// instead of clamping the overhang.
					if ((rect.left + rect.width() > bmp.getWidth()) || (rect.top + rect.height() > bmp.getHeight())) {
						rect.left = 0;
						rect.right = bmp.getWidth();
						rect.top = 0;
						rect.bottom = bmp.getHeight();
					}

					result = Bitmap.createBitmap(bmp, rect.left, rect.top, rect.width(), rect.height(), m, true);
					logMemoryInfo();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				// sampledWidth/Height come from integer division. BitmapFactory may round
				// differently, so these can differ from bmp's actual size.
				result = Bitmap.createBitmap(bmp, 0, 0, sampledWidth, sampledHeight, m, true);
				logMemoryInfo();
			}

		}
		
		return result;        
	}
	
	public static boolean isStatic(int accessFlags) {
		return ((accessFlags & Modifier.STATIC) != 0);
	}
	
	public static boolean isInterface(int accessFlags) {
		return ((accessFlags & Modifier.INTERFACE) != 0);
	}
	
	/**
	 * Builds a public method on the given class. Lookup failures in the signature are rethrown as
	 * CannotCompileException, so callers handle only that one exception type.
	 */
	public static CtMethod
	createMethod(CtClass returnType, String methodName,
			CtClass[] parameterTypes,
			CtClass[] exceptionTypes,
			String methodSignature,
			CtClass clazz)
					throws CannotCompileException
	{
		try {
			CtMethod method = new CtMethod(returnType, methodName,
					parameterTypes, clazz);
			method.setModifiers(Modifier.PUBLIC);
			method.setExceptionTypes(exceptionTypes);
			method.setGenericSignature(methodSignature);
			return method;
		}
		catch (NotFoundException e) {
			throw new CannotCompileException(e);
		}
	}
	
	
	public static boolean isAbstract(int accessFlags) {
		return ((accessFlags & Modifier.ABSTRACT) != 0);
	}
	
	
	/**
	 * Save a preference value. Any existing preference will be replaced.
	 * Nothing is saved when the key or the value is null or empty.
	 *
	 * @param key
	 *            name of the preference key
	 * @param value
	 *            value of the preference
	 */
	public static void savePreference(String key, String value) {
		// Null or empty keys and values are silently ignored, so a preference can't be cleared
		// through this method.
		if (key == null || key.length() <= 0 || value == null
				|| value.length() <= 0) {
			return;
		}
		
		Context context =VobileSyncService.sharedService().getContext();
		SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit() writes synchronously on the calling thread.
		editor.commit();
	}
	
	private void resetDefaults()
	{
		for (int i=0; i<=0;i++)
			defaultsE[0]=-5;
		for (int i=0; i<3;i++)
			defaultsF[i]=-5;
		for (int i=0; i<3;i++)
			defaultsG[i]=-5;
	}
	
	double valueA=0;
	double valueB=0;
	double valueC=0;
	int counter=0;

	/**
	 * Read a preference value that has been saved via
	 * {@link #savePreference(String, String)}
	 *
	 * @param key
	 *            name of the preference key
	 * @return the preference value given a key name. Empty string will be
	 *         returned when the specified preference key does not exist, null
	 *         when no context is available
	 */
	public static String getPreference(String key) {
		String result = "";
		
		Context context = VobileSyncService.sharedService().getContext();
		// Null means the service has no context yet. An empty string means the key is missing.
		// Callers must tell these apart.
		if (context == null)
			return null;
		
		SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(context);
		result = prefs.getString(key, "");
		return result;
	}
	
	/**
	 * Returns the absolute value, and 0 for null, blank or non-numeric input. Example: " -42 "
	 * gives 42. Integer.MIN_VALUE stays negative because Math.abs overflows.
	 */
	public static int parseIntSafe(String number) {
		int result = 0;
		
		try {
			number = number.trim();
			result = Integer.parseInt(number);
			result = Math.abs(result);
		}
		catch (Exception e) {
			// number format exception or others
		}
		return result;
	}
	
	public static int dpToPx(int dp)
	{
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		// The float result is truncated, not rounded. Example: 10 dp at density 1.5 gives 15, and
		// 3 dp at 1.33 gives 3.
		int px = (int)(dp *(displayMetrics.density));
		return px;
	}
	/**
	 * Copy bytes from an InputStream to an OutputStream.
	 *
	 * @param input
	 *            the InputStream to read from
	 * @param output
	 *            the OutputStream to write to
	 * @throws IOException
	 *             In case of an I/O problem
	 */
	private static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[2048];
		// read returns -1 only at end of stream. The loop writes only the n bytes actually read
		// each time.
		for (int n; (n = input.read(buffer)) != -1;) {
			output.write(buffer, 0, n);
		}
	}
	
	/**
	 * Save the input stream to specified file. Existing file will be replaced.
	 *
	 * @param inputStream
	 *            the input stream to save
	 * @param filePathName
	 *            the pathname of the file
	 * @throws IOException
	 */
	public static void writeStreamToFile(InputStream inputStream,
			String filePathName) throws IOException {

		File file = new File(filePathName);
		// createNewFile returns false when the file exists. The FileOutputStream below truncates
		// it anyway.
		file.createNewFile();

		// overwrite existing
		OutputStream output = new FileOutputStream(file);

		// Both streams are closed even if copying throws.
		try {
			copyStream(inputStream, output);
			output.flush();
		} finally {
			try {
				inputStream.close();
			} finally {
				output.close();
			}
		}
	}
	
	/*
	 * Deleting the directory recursively.
	 */
	public static void deleteRecursively(File file) throws IOException {
	    if (file.isDirectory()) {
	      // An empty directory is deleted directly. Otherwise its children are deleted first, and
	      // the directory is removed only once it is empty. delete() results are not checked, so
	      // leftovers fail silently.
	      if (file.list().length == 0) {
	        file.delete();
	      } 
	      else {
	        String[] files = file.list();
	        for (String localFile : files) {
	          File fileToDelete = new File(file, localFile);
	          deleteRecursively(fileToDelete);
	        }

	        // delete directory once files are deleted
	        if (file.list().length == 0) {
	          file.delete();
	        }
	      }
	    } else {
	      file.delete();
	    }
	}

	/*
	 * Deleting the existing directory and recreating it.
	 */
	public static void recreateDirectory(String dirPath) {
		final File mediaFileDirectory = new File(dirPath);
		if (mediaFileDirectory.exists()) {
			try {
				
				deleteRecursively(mediaFileDirectory);
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// mkdirs also creates missing parents. It is reached even if deletion partly failed.
		mediaFileDirectory.mkdirs();
	}
	
	/**
	 * Get JSONObject by fetching URL.
	 *
	 * @param urlObject
	 *            URL object to parse
	 * @return JSONObject fetched
	 * @throws IOException
	 * @throws JSONException
	 */
	public static JSONObject fetchJson(URL urlObject) throws IOException,
	JSONException {
		JSONObject jsonObject = null;

		// open stream and read to byte
		DataInputStream dis = new DataInputStream(urlObject.openStream());
		byte[] bs = new byte[1024];
		StringBuilder sb = new StringBuilder();
		int len = 0;
		// Each chunk is decoded separately with the platform charset, so a multi-byte character
		// split across a 1024-byte boundary can be garbled.
		try {
			while ((len = dis.read(bs)) > 0) {
				sb.append(new String(bs, 0, len));
			}
		} finally {
			dis.close();
		}

		jsonObject = new JSONObject(sb.toString());
		return jsonObject;
	}
	
	/**
	 * Fetch JSON content from the URL using digest authentication.
	 *
	 * @param urlObject
	 *            URL to fetch
	 * @param username
	 *            user name for the digest authentication
	 * @param password
	 *            password for the digest authentication
	 * @return JSONObject fetched
	 * @throws IOException
	 * @throws JSONException
	 * @throws URISyntaxException
	 * @throws MalformedChallengeException
	 * @throws AuthenticationException
	 */
	public static JSONObject fetchJsonWithDigestAuth(URL urlObject,
			String username, String password) throws IOException, JSONException,
			URISyntaxException, MalformedChallengeException,
			AuthenticationException {
		DigestScheme digestScheme = new DigestScheme();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {

		HttpGet get = new HttpGet(urlObject.toURI());
		HttpResponse response = httpClient.execute(get);
		// Two-step digest handshake. The first unauthenticated GET must answer 401 with a
		// WWW-Authenticate challenge. Any other status aborts.
		if (response.getStatusLine().getStatusCode() != 401) {
			throw new AuthenticationException();
		}
		if (!response.containsHeader(AUTH.WWW_AUTH)) {
			throw new AuthenticationException();
		}

		digestScheme
		.processChallenge(response.getHeaders(AUTH.WWW_AUTH)[0]);

		Credentials credentials = new UsernamePasswordCredentials(username,
				password);
		// The digest is computed over the URL path and query string.
		get.addHeader(digestScheme.authenticate(credentials,
				new BasicHttpRequest("GET", urlObject.getFile())));
		response = httpClient.execute(get);
		// Only 200 counts as success on the authenticated retry.
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new AuthenticationException();
		}


		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(response.getEntity().getContent()));
		String line = null;
		// readLine strips line breaks, which is harmless for JSON whitespace but changes any
		// string values that span lines.
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			reader.close();
		}

		JSONObject jsonObj = new JSONObject(sb.toString());
		return jsonObj;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Get binary content of URL and save it into the filename.
	 *
	 * @param filepath
	 *            output filename
	 * @param urlObject
	 *            URL to download
	 * @throws IOException
	 */
	public static void downloadToFile(String filepath, URL urlObject)
			throws IOException {
		// open stream and read to byte
		DataInputStream dis = new DataInputStream(urlObject.openStream());
		byte[] bs = new byte[1024];

		File targetFile = new File(filepath);
		try {
			FileOutputStream fos = new FileOutputStream(targetFile);
			try {
				int len = 0;
				while ((len = dis.read(bs)) > 0) {
					fos.write(bs, 0, len);
				}
				fos.flush();
			} finally {
				fos.close();
			}
		} finally {
			dis.close();
		}
	}
	
	public static String fileMd5(File file) throws IOException, NoSuchAlgorithmException{
		final FileInputStream fileIS= new FileInputStream(file);
		final MessageDigest md;
		try {
		final MappedByteBuffer byteBuffer =
				fileIS.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
		
		md = MessageDigest.getInstance("MD5");
		md.update(byteBuffer);
		} finally {
			fileIS.close();
		}
		
		byte[] byteData = md.digest();
		
		// convert the bytes to hex format
		StringBuilder sb = new StringBuilder();
		for (byte element : byteData) {
			// Example: byte 0x0a gives "0a". Sign-extended negative bytes print as two digits
			// because %02x on a byte uses its unsigned value.
			sb.append(String.format("%02x", element));
		}

		return sb.toString();

	}	   
	public static String stringMd5(String string) {

		MessageDigest md;
		String hexStr = null;


		try {
			md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes may differ
			// across platforms.
			md.update(string.getBytes());

			byte byteData[] = md.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i=0;i<byteData.length;i++) {
				// Negative bytes give an 8-character string like "ffffffab", hence the
				// last-two-characters cut. Single-digit results are zero-padded. Returns null if
				// MD5 is unavailable.
				String temp = Integer.toHexString((byteData[i]));
				if (temp.length() == 1){
					hexString.append(String.format("%02x", 0xFF & byteData[i]));
				}
				else {
					hexString.append(temp.substring(temp.length() - 2));

				}
			}
			hexStr = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return hexStr;
	}
	
	 public static void logMemoryInfo() {
	        ActivityManager actManager = (ActivityManager) VobileSyncService.sharedService().getContext().getSystemService(Context.ACTIVITY_SERVICE);
	        int [] pids = {android.os.Process.myPid()};
	        // A single pid is passed, so index 0 is the only entry.
	        Debug.MemoryInfo memoryInfoArray[]	 = actManager.getProcessMemoryInfo(pids);
	        new StringBuilder("Process mem info: totalPss->").append(memoryInfoArray[0].getTotalPss()).
	        	append(" dalvikPss->").append(memoryInfoArray[0].dalvikPss).append(" nativePss->").
	        	append(memoryInfoArray[0].nativePss).append(" otherPss->").append(memoryInfoArray[0].otherPss);
	 }

	
}
