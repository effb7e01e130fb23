/*
 * Plain holder of one FTP upload's arguments, matching uploadFtp's parameters plus a user id; it
 * defaults to port 21 and a fixed save directory.
 */
package com.seltetec.nfmedia.upload;

public class UploadFtpParams {
	
	public String ftpUrl;
	public int ftpport = 21;
	public String username;
	public String pwd;
	public String savePath = "8sVideoUpload";
	public String saveName;
	public String path;
	public boolean restart;
	
	public String userid;
	
	@Override
	public String toString() {
		return "UploadFtpParams [ftpUrl=" + ftpUrl + ", ftpport=" + ftpport + ", username=" + username + ", pwd="
				+ pwd + ", savePath=" + savePath + ", saveName=" + saveName + ", path=" + path + ", restart=" + restart
				+ ", userid=" + userid + "]";
	}	

}
