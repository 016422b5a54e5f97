/*
 * Wraps one DatagramSocket aimed at a single server address and port. connect creates the socket
 * with a receive timeout and resolves the host. write sends each byte array as one datagram to
 * that address. read loops on receive and hands each datagram's bytes to the callback until
 * receive throws. disconnect closes the socket and drops the reference.
 */
package com.ralsaza.service;

import android.util.Log;

import com.ralsaza.util.CommonUtil;
import com.ralsaza.util.ConsUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SocketMyFactory
{
	private final String TAG = "SocketMyFactory";
	private DatagramSocket datagramSocket;
	/**
	 * Receive timeout in milliseconds; setTimeOut only affects sockets created by later connect
	 * calls.
	 */
	private int timeOut = 5*1000;
	private String ip = null;
	private int port = -1;
	private InetAddress serverAddr = null;
	private DatagramPacket dp = null;
	private SocketCallback callback;
	private boolean isRead = true;

	public SocketMyFactory(final SocketCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * 创建UDP套接字并解析服务器地址
	 * 
	 * @param ip
	 * @param port
	 * @throws Exception
	 */
	public void connect(String ip, int port) throws Exception
	{
		this.ip = ip;
		this.port = port;
		datagramSocket = new DatagramSocket();
		datagramSocket.setSoTimeout(timeOut);
		serverAddr = InetAddress.getByName(ip);
	}

	public void setTimeOut(int timeOut)
	{
		this.timeOut = timeOut;
	}

	/**
	 * 判断是否连接上
	 * 
	 * @return 连接标志
	 */
	public boolean isConnected()
	{
		// Means the local socket exists, is open and bound; no peer is checked.
		return datagramSocket!=null&&!datagramSocket.isClosed()&&datagramSocket.isBound();
	}

	/**
	 * 发送字节数组
	 * 
	 * @param buffer
	 *            字节数组
	 * @throws IOException
	 */
	public void write(byte[] buffer) throws IOException
	{
		dp = new DatagramPacket(buffer, buffer.length, serverAddr, port);
		datagramSocket.send(dp);
	}

	/**
	 * 关闭UDP套接字
	 */
	public void disconnect()
	{
		try
		{
			if (datagramSocket != null && isConnected())
			{
				datagramSocket.close();
				if(ConsUtil.IsDebug) Log.e(TAG,"判断socket不为空并且是连接状态      ====   关闭socket");
			}
		} catch (Exception e)
		{
			if(ConsUtil.IsDebug) Log.e(TAG,"关闭Socket报错"+e.getMessage());
		} finally
		{
			datagramSocket = null;
		}
	}

	public void read() throws IOException
	{
		// A datagram longer than 4096 bytes is cut to the buffer size by receive.
		byte[] inBuff = new byte[4096];
		DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);
		if (datagramSocket != null)
		{
			while (isRead)
			{
				Log.e(TAG, "waitting for recevice");
				// Blocks for at most timeOut; a SocketTimeoutException or a closed socket
				// propagates out and ends the loop.
				datagramSocket.receive(inPacket);
				int len = inPacket.getLength();
				// len is the received datagram's size, so only bytes 0 to len of the shared buffer
				// are passed on.
				callback.onReceiveData(CommonUtil.subBytes(inBuff, 0, len));
			}
		}
	}
}
