package com.seltetec.common.net;

/**
 * Callback for network tasks; flag tells the caller which request the event belongs to.
 */
public interface INetResultListener {

	public enum NetStatus {
		PENDING, // 等待
		START, // 开始
		STOP, // 停止
		CANCELED // 已取消
	}

	/**
	 * 返回状态改变
	 * 
	 * @param flag
	 * @param status
	 */
	void onUpdateStatus(int flag, NetStatus status);

	/**
	 * 返回进度改变
	 * 
	 * @param flag
	 * @param uploadProgress
	 * @param uploadTotal
	 */
	void onUpdateProgress(int flag, long uploadProgress, long uploadTotal);

	/**
	 * 返回结果
	 * 
	 * @param flag
	 * @param error 
	 * @param message 
	 */
	void onResult(int flag, ErrorCode error, String message);

}
