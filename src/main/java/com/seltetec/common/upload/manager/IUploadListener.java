package com.seltetec.common.upload.manager;

/**
 * The upload listener of com.seltetec.nfmedia.upload, under the package UploadManager and UploadActivity use.
 */
public interface IUploadListener extends com.seltetec.nfmedia.upload.IUploadListener {
}
