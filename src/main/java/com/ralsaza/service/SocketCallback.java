package com.ralsaza.service;

/**
 * Every method is called from the thread running SocketConnectRunnable.run.
 */
public interface SocketCallback {

	/**
	 * 	socket连接成功
	 */
	public void onSocketConnected();
	
	/**
	 * 	socket 断开连接
	 */
	public void onSocketDisconnect();
	
	/**
	 * 	socket接收到的字节数组
	 * @param data
	 */
	public void onReceiveData(byte[] data);
	
	/**
	 * 	socket异常
	 * @param e
	 */
	public void onSocketException(Exception e);
}
