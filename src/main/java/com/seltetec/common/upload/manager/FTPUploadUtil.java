package com.seltetec.common.upload.manager;

/**
 * The FTP uploader of com.seltetec.nfmedia.upload, under the package UploadActivity imports.
 */
public class FTPUploadUtil extends com.seltetec.nfmedia.upload.FTPUploadUtil {
}
