/*
 * Static helpers for local files: existence, size and time queries, delete, rename, copy,
 * recursive directory removal, unique time-stamped names, text read and write, and HTTP download
 * to a file. The helpers are independent except for these links: DeleteDirectory uses DeleteFile
 * and itself for children, GetDefaultFilePath probes with IsFileExisted, FileLastModifiedTime
 * builds on FileLastModified, and readFile uses convertStreamToString. Most report failure by
 * returning false, null or 0 and printing the stack trace, while write and read throw IOException.
 */
package com.arcsoft.SMCCamera.utils;

import android.app.Activity;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FileIO {
	
	public static boolean IsFileExisted(String strFullFileName) 
	{  
		if (null == strFullFileName || strFullFileName.length() <= 0)
		{
			return false;
		}
		
		File	file = null;
		boolean	bRet = false;
		
		file = new File(strFullFileName);
		
		// Counts both files and directories as existing.
		if ((file.isFile() || file.isDirectory()) && file.exists())
		{
			bRet = true;
		}

		return bRet;
	}
	
	
 	public static boolean DeleteFile(String strFullFileName)
 	{ 
 		if (null == strFullFileName || strFullFileName.length() <= 0)
 		{
 			return false;
 		}
 		
 		File	file = null;
 		boolean	bRet = false;
 		
 		file = new File(strFullFileName);
 		
 		// Only regular files are deleted; a directory path returns false, and DeleteDirectory
 		// handles those.
 		if (file.isFile())
		{
			bRet = file.delete();
		}

 		return bRet;
 	} 	
 	
 	/**
 	 * Removes children depth-first and stops at the first child that cannot be deleted, leaving
 	 * the rest and the directory itself in place. A null dir throws at endsWith.
 	 */
 	public static boolean DeleteDirectory(String dir) {
		//如果dir不以文件分隔符结尾，自动添加文件分隔符
		if (!dir.endsWith(File.separator))
			dir = dir + File.separator;
		File dirFile = new File(dir);
		//如果dir对应的文件不存在，或者不是一个目录，则退出
		if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
			return false;
		}
		boolean flag = true;
		//删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// listFiles gives null on an I/O error, in which case only the directory itself is
		// deleted.
		if (null != files) {
			for (int i = 0; i < files.length; i++) 
			{
				//删除子文件
				if (files[i].isFile()) 
				{
					flag = DeleteFile(files[i].getAbsolutePath());
					if (!flag)
						break;
				} //删除子目录
				else 
				{
					flag = DeleteDirectory(files[i].getAbsolutePath());
					if (!flag)
						break;
				}
			}
		}
		if (!flag)
			return false;
		//删除当前目录
		if (dirFile.delete()) 
			return true;
		else 
			return false;
	}

 	/**
 	 * 重命名文件
 	 * @param strSrc 源文件完整路径
 	 * @param strTo 目标文件完整路径
 	 * @return true: 重命名成功; false: 重命名失败
 	 */
 	public static boolean RenameFile(String strSrc, String strTo)
 	{ 		
 		if (null == strSrc || strSrc.length() <= 0 ||
 				null == strTo ||  strTo.length() <= 0)
 		{
 			return false;
 		}
 		
 		File	fileSrc = null, fileto = null;
 		boolean	bRet = false;
 		
 		fileSrc = new File(strSrc);
 		fileto = new File(strTo);
 		
 		// Only regular files are renamed, and renameTo's own result decides success.
 		if (fileSrc.isFile() && fileSrc.renameTo(fileto))
 		{
 			bRet = true;
 		}

 		return bRet;
 	}
 	
 	public static boolean IsDirExisted(String strPath) {  
 		boolean bRet = false;
 	    // strPath不存在，返回false  
 	    if (TextUtils.isEmpty(strPath)) {  
 	        return false;  
 	    }  
 	    File myPath = new File(strPath);  
 	    if (myPath.isDirectory() && myPath.exists()) {  
 	        bRet = true;  
 	    } 
 	    return bRet;  
 	}  
 	
	/**
	 * Copies in 1 KB chunks and never overwrites: a missing source or an existing destination
	 * returns false before anything is opened. The do-while(false) serves as a breakable block. If
	 * a read or write throws, the partly written destination stays and false is returned.
	 */
	public static boolean CopyFile(String strSrcFile, String strDestFile) {     
		
		boolean bRet = false;
		
		do
		{
			File err_file_from = new File(strSrcFile);
	        if (!err_file_from.exists() || !err_file_from.isFile())
	        {
	        	break;      	
	        }
	        
	        File err_file_to = new File(strDestFile); 
	        
	        if (err_file_to.exists())
	        {
	        	break;	        	
	        }
		
			InputStream input = null;  
		    OutputStream output = null;  
		  
		    try {  
		    	input = new FileInputStream(err_file_from);  
		        output = new FileOutputStream(err_file_to);  
		  
		        byte[] buf = new byte[1024];  
		  
		        int read = 0;  
		        
		        while ((read = input.read(buf)) != -1) {  
		        	output.write(buf, 0, read);  
		        }  
		        
		        bRet = true;
		        
		    } catch (Exception e) {  
		        e.printStackTrace();  
		    }  
		    finally
		    {
		    	try {  
		            if (null != output)
		            {
		            	output.close();  
		            }  		            
		          
		            if (null != input)
		            {
		            	input.close();  
		            }
		              
		        } catch (IOException e) {  
		            e.printStackTrace();  
		        } 
		    }
		}
		while(false);

        return bRet; 
      
    }  
	
	// 获取文件名（路径去掉，扩展名去掉）
	public  static String getFileName(String filePath){
		String fileName = null;
		if(TextUtils.isEmpty(filePath))
			return null;
		if(!TextUtils.isEmpty(filePath)){
			int iIndex = filePath.lastIndexOf('/');
			int pIndex = filePath.lastIndexOf('.');
			try {
				fileName = filePath.substring(iIndex + 1, pIndex);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		
		return fileName;
	}
	
	/**
	 * Lower-cased text after the last dot, so "A/Clip.MP4" gives "mp4". No dot gives null and a
	 * trailing dot gives "". A dot in a directory name counts as well.
	 */
	public static String GetFileExt(String strPath) {
		String ext = null;
		
		if (TextUtils.isEmpty(strPath))
		{
			return null;
		}
		
		int iLastDot = strPath.lastIndexOf(".");

		if (iLastDot >= 0)
		{
			ext = strPath.substring(iLastDot + 1).toLowerCase();
		}
		return ext;
	}
	
	/**
	 * Returns 0 alike for an empty path, a missing path, a directory and an empty file.
	 */
	public static long GetFileSize(String strFullFileName) {
		if (null == strFullFileName || strFullFileName.length() <= 0)
 		{
 			return 0;
 		}
 		
 		File	file = null;
 		long		size = 0;
 		
 		file = new File(strFullFileName);
 		
 		if (file.isFile())
 		{
 			size = file.length();
 		}
 		
 		return size;
	}
	
	/**
	 * Returns filePath + prefixName + yyMMdd + a counter from 001 + postFix, taking the first path
	 * that does not exist. If ...001 exists it tries ...002, and from 1000 on the counter is
	 * unpadded. filePath is joined as is, so it must end with a separator. The loop has no upper
	 * bound.
	 */
	public static String GetDefaultFilePath(String filePath, String prefixName, String postFix)
	{
		String defPath = filePath;
		//uses time-based filename for default file name
		if(TextUtils.isEmpty(defPath))
			return null;
		Calendar now;
		now = new GregorianCalendar();
		Date trialTime = new Date();
		now.setTime(trialTime);
		if (prefixName == null)
			prefixName = "";
		if (postFix == null)
			postFix = "";
		// The year modulo 100 with %02d gives two digits, and Calendar months are zero-based,
		// hence the +1.
		String prefix = String.format("%s%02d%02d%02d", prefixName, now.get(Calendar.YEAR)%100,
							now.get(Calendar.MONTH)+1, now.get(Calendar.DAY_OF_MONTH));
		for (int i=1; ; i++)
		{
			String tempPath;
			if(i>999)
				tempPath = String.format("%s%s%d%s", defPath, prefix, i, postFix);
			else
				tempPath = String.format("%s%s%03d%s", defPath, prefix, i, postFix);
			if (IsFileExisted(tempPath) == false)
			{
				defPath = tempPath;
				return defPath;
				
			}
		}
	}
	
	/**
	 * Returns File.lastModified in epoch milliseconds, or 0 for an empty path, a directory or a
	 * missing file.
	 */
	public static long FileLastModified(String strFullFileName){
		if (null == strFullFileName || strFullFileName.length() <= 0)
 		{
 			return 0;
 		}
 		
 		File	file = null;
 		long		size = 0;
 		
 		file = new File(strFullFileName);
 		
 		if (file.isFile())
 		{
 			size = file.lastModified();
 		}
 		
 		return size;

	}
	
	 // 获取文件最后修改时间
    public static String FileLastModifiedTime(String strFullFileName){
    	long lastModifiedTime = FileLastModified(strFullFileName);
    	if(lastModifiedTime <= 0){
    		return null;
    	}
    	
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(lastModifiedTime);
    	int year = cal.get(Calendar.YEAR);
    	int month = cal.get(Calendar.MONTH) + 1;
    	int day = cal.get(Calendar.DAY_OF_MONTH);
    	int hour = cal.get(Calendar.HOUR_OF_DAY);
    	int minute = cal.get(Calendar.MINUTE);
    	int second = cal.get(Calendar.SECOND);
    	return new StringBuilder().append(year).append(".").append(month).append(".").append(day).append("/").append(hour).append(".").append(minute).append(".").append(second).toString();
    }
	
	/**
	 * An existing path, whether file or directory, counts as success; otherwise mkdirs also
	 * creates any missing parents.
	 */
	public static boolean CreateMultilevelDirectory(String strPath)
	{
		boolean bSuccess = false;
		
		do
		{
			if (null == strPath || strPath.length() <= 0)
			{
				break;
			}
			
			File directory = new File(strPath);		
			
			if (directory.exists())
			{
				bSuccess = true;
				break;
			}
			
			try 
			{
				bSuccess = directory.mkdirs();
			}
			catch (SecurityException se) 
			{
				se.printStackTrace();
			}
		}
		while(false);
		
		return bSuccess;
	}
	
	/**
	 * Writes data to fileName under a fixed external storage directory, deleting any existing file
	 * first so only data remains.
	 */
	public static void write(Activity activity, String data, String fileName) throws IOException {
		File file = new File("/mnt/sdcard", fileName);// 创建文件
		if (file.exists()) {// 如果文件存在则删除
			file.delete();
		}
		file.createNewFile();// 创建文件
		FileOutputStream fo = new FileOutputStream(file);// 根据传入的文件创建文件输出流
		// A FileWriter on the stream's descriptor encodes with the platform default charset.
		BufferedWriter bf = new BufferedWriter(new FileWriter(fo.getFD()));
		bf.write(data);
		bf.flush();
		bf.close();
		fo.close();
	}
	
	/**
	 * Appends lines while the reader reports ready and joins them with no separator, so line
	 * breaks are lost.
	 */
	public static String read(Activity activity, String fileName) throws IOException {
		File file = new File("/mnt/sdcard", fileName);// 创建文件
		FileInputStream is = new FileInputStream(file);// 根据传入的文件创建文件输入流
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		while(br.ready()){
			String line = br.readLine();
			sb.append(line);
		}
		String data = sb.toString();
		is.close();
		br.close();
		
		return data;
	}
	
	/**
	 * Connect timeout is 10 s and read timeout 30 s. Returns true only after the whole body is
	 * copied. The file at path is created if needed and truncated by FileOutputStream.
	 */
	public static boolean urlDownloadToFile(String strurl, String path) {
		if (TextUtils.isEmpty(strurl) || TextUtils.isEmpty(path)) {
			return false;
		}
		
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(strurl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            File file = new File(path);
            file.createNewFile();
            fos = new FileOutputStream(file);

            byte[] temp = new byte[1024];
            int i = 0;
            // Loops until read returns -1; on an exception a partly written file remains.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            conn.disconnect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fos) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (null != is) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != conn) conn.disconnect();
        }
		return false;
    }
	
	/**
	 * Joins lines without separators, dropping line breaks, and returns null if reading fails. It
	 * does not close is, so the caller must, as readFile does.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) 
			{
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}

	/**
	 * Returns null for an empty path, a missing file or a read error.
	 */
	public static String readFile(String strFullFileName) {
		if(TextUtils.isEmpty(strFullFileName)){
			return null;
		}
		
		String res = null;
		try {
			File file=new File(strFullFileName);//定义一个file对象
			InputStream is = new FileInputStream(file);// 根据传入的文件创建文件输入流
			res = convertStreamToString(is);
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}

		return res;
	}
}
