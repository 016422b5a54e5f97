/*
 * A worker thread that takes byte arrays from a queue filled by RalsaZaService.readMessage and
 * passes each to doProcessData. It sleeps 500 ms when the queue is empty and exits once
 * setCanRead(false) is seen. Exceptions are swallowed so the loop keeps running.
 */
package com.ralsaza.service;

import java.util.LinkedList;

public class ReadThread extends Thread {

	private boolean isCanRead = true;
	private LinkedList<byte[]> datas = new LinkedList<>();
	private RalsaZaService mRalsaZaService;

	public ReadThread(RalsaZaService ralsaZaService) {
		mRalsaZaService = ralsaZaService;
	}

	@Override
	public void run() {
		super.run();

		while (isCanRead) {
			try {
				if (datas.size() > 0) {
					// Removes the oldest buffer first, so buffers are processed in arrival order.
					byte[] buffer = datas.remove(0);
					doProcessData(buffer);
				} else {
					Thread.sleep(500);
				}
			} catch (Exception e) {
			}

		}
	}

	public boolean isCanRead() {
		return isCanRead;
	}

	public void setCanRead(boolean isCanRead) {
		this.isCanRead = isCanRead;
	}

	public void addData(byte[] buffer) {
		datas.add(buffer);
	}

	/**
	 * 实现数据处理
	 */
	public void doProcessData(byte[] buffer) {

	}
}
