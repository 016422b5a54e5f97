/*
 * Runs one UDP session on the thread that calls run(): it opens a SocketMyFactory to the address
 * given by setAddress, starts a WriteRunnable thread, then blocks in the socket's read loop until
 * it throws. Outgoing byte arrays go through the shared datas queue: write() appends,
 * writeToFirst() jumps the queue, and the writer thread drains it under wlock. When reading ends,
 * the inner handlers stop the writer and close the socket, and the outer finally reports
 * onSocketDisconnect to the callback.
 */
package com.ralsaza.service;

import android.util.Log;

import com.ralsaza.util.ConsUtil;

import java.util.LinkedList;

public class SocketConnectRunnable implements Runnable
{
	private final String TAG = "SocketConnectRunnable";
	private SocketMyFactory mSocket;
	private SocketCallback callback;
	//是否连接
	public boolean isConnect = false;
	//是否正在写入
	public boolean isWrite = false;
	/**
	 * Shared between the callers of write/writeToFirst and the writer thread; every access happens
	 * inside WriteRunnable under wlock.
	 */
	private LinkedList<byte[]> datas = new LinkedList<byte[]>();
 	private Object lock = new Object();
	private String ip = null;
	private int port = -1;
	private WriteRunnable writeRunnable = new WriteRunnable();
	
	public SocketConnectRunnable(final SocketCallback callback)
	{
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		try{
			// setAddress must be called first; returning here still runs the outer finally, so
			// onSocketDisconnect fires even though nothing was opened.
			if (ip == null || port == -1)
				return;
			
			if(ConsUtil.IsDebug) Log.e(TAG,"Socket连接  run    开始部分");
			isConnect = true;
			synchronized (lock)
			{
				if(ConsUtil.IsDebug) Log.e(TAG,">TCP连接服务器<");
				mSocket = new SocketMyFactory(callback);
				mSocket.connect(ip, port);
				if(ConsUtil.IsDebug) Log.e(TAG,">TCP连接服务器成功<");
				// isWrite must be true before the writer thread starts, or its while(isWrite) loop
				// would exit at once.
				isWrite = true;
				new Thread(writeRunnable).start();
				
				// isConnected only checks that the local socket is open and bound; UDP has no
				// handshake, so this does not show the server is reachable.
				if (mSocket.isConnected())
				{
					callback.onSocketConnected();
				}
				
				try
				{
					mSocket.read();
				}catch (Exception e)
				{
					// Any read failure, including the receive timeout set in SocketMyFactory when
					// no datagram arrives in time, stops the writer and is reported here; the
					// finally then closes the socket.
					if(ConsUtil.IsDebug) Log.e(TAG,">TCP连接异常<");
					writeRunnable.stop();
					isWrite = false;
					isConnect = false;
					callback.onSocketException(e);
				}finally
				{
					if(ConsUtil.IsDebug) Log.e(TAG,">TCP连接中断<");
					resetConnect();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			callback.onSocketException(e);
		}finally{
			// Runs on every exit path, so each call to run() ends with exactly one
			// onSocketDisconnect.
			isWrite = false;
			isConnect = false;
			callback.onSocketDisconnect();
			if(ConsUtil.IsDebug) Log.e(TAG,">=TCP结束连接线程=<");
		}
	}

	/**
	 * 	断开连接
	 */
	public void disconnect()
	{
		if(ConsUtil.IsDebug) Log.e(TAG,"SocketConnectRunable :: disconnect  a..........");
		synchronized (lock)
		{
			isConnect = false;
			lock.notify();
			resetConnect();
		}
		if(ConsUtil.IsDebug) Log.e(TAG,"SocketConnectRunable :: disconnect  ab..........");
	}
	
	/**
	 * 	重置连接
	 */
	public void resetConnect()
	{
		try
		{
			// The writer is stopped before the socket closes; if mSocket was never created, the
			// resulting exception is caught below.
			writeRunnable.stop();
			mSocket.disconnect();
			if(ConsUtil.IsDebug) Log.e(TAG,">断开连接<");
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 	发送失败
	 */
	public void sendFailed(){}
	
	/**
	 * 发送消息体
	 * @return
	 */
	public boolean write(byte[] buffer){
		// Returns true once the buffer is queued, not once it is sent; the send happens later on
		// the writer thread.
		boolean isSuccess = false;
		try
		{
			writeRunnable.write(buffer);
			isSuccess = true;
		}catch (Exception e)
		{
		}
		return isSuccess;
	}
	
	/**
	 * 	优先发送
	 */
	public boolean writeToFirst(byte[] buffer){
		boolean isSuccess = false;
		try
		{
			// addFirst puts this buffer ahead of everything already waiting, so it is the next one
			// sent.
			writeRunnable.writeToFirst(buffer);
			isSuccess = true;
		}catch (Exception e)
		{
		}
		return isSuccess;
	}
	/**
	 * 更改IP与端口
	 * @param host
	 * @param port
	 */
	public void setAddress(String host,int port){
		// Only read at the start of run(), so a change applies to the next session.
		ip = host;
		this.port = port;
	}
	
	private boolean writes(byte[] bufferData){
		boolean isSuccess = false;
		try
		{
			mSocket.write(bufferData);
			// Sleeps 1 ms after each datagram to space out packets; send failures are logged and
			// the buffer is dropped.
			Thread.sleep(1);
			isSuccess = true;
		}catch(Exception e){
			if(ConsUtil.IsDebug) Log.e(TAG,">Socket 发送消息失败<");
		}
		
		return isSuccess;
	}
	
	/**
	 *	 线程发送消息
	 */
	private class WriteRunnable implements Runnable
	{
		private Object wlock = new Object();
		@Override
		public void run() {
			if(ConsUtil.IsDebug) Log.e(TAG,">UDP发送线程开启<");
			// Each pass drains the queue under wlock, then waits; write, writeToFirst and stop
			// notify wlock to wake it. After stop clears isWrite, remaining buffers are removed
			// without being sent.
			while (isWrite){
				synchronized (wlock) {
					while (datas.size()>0) {
						byte[] buffer = datas.remove(0);
						if(isWrite) writes(buffer);
						else wlock.notify();
					}
					if (datas.size()<=0)
						try
						{
							wlock.wait();
						} catch (InterruptedException e)
						{}
				}
			}
			if(ConsUtil.IsDebug) Log.e(TAG,">UDP发送线程结束<");
		}
		public void write(byte[] buffer) throws Exception{
			synchronized (wlock) {
				datas.add(buffer);
				wlock.notify();
			}
		}
		
		public void writeToFirst(byte[] buffer) throws Exception{
			synchronized (wlock) {
				datas.addFirst(buffer);
				wlock.notify();
			}
		}
		
		public void stop() throws Exception{
			synchronized (wlock) {
				isWrite = false;
				wlock.notify();
			}
		}
		
	}
}
