/*
 * Writes queued log messages to files from the thread that runs it: run loops forever, taking
 * LogMessage objects from the BlockingQueue it shares with producers, and routes each one by
 * logType to one of three output streams. makeFileAndDirectory opens the app and event streams and
 * makeVolumeLogFile opens the volume stream, both through LogFileFactory. Until those calls are
 * made, messages of the matching type are dropped because their stream is null.
 */
package com.vellerel.landiclassplatform.utils.log;

import android.Manifest;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;

import pub.devrel.easypermissions.EasyPermissions;

public class LogConsumer implements Runnable {
	private static final String TAG = "LogConsumer";

	private BlockingQueue<LogMessage> mQueue;
	private FileOutputStream fileOutputStream;// 文件输出流
	private FileOutputStream mEventFileOutputStream;//点日志文件输出流
	private FileOutputStream mVolumeOutputStream;//音量日志文件输出流
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);// 子线程拥有自己的SimpleDateFormat对象，保证时间的有效性


	public LogConsumer(BlockingQueue<LogMessage> q) {
		this.mQueue = q;

	}

	/**
	 * 生成对应文件夹及日志
	 */
	public void makeFileAndDirectory() {
		LogUtil.i(TAG, "makeFileAndDirectory");

		fileOutputStream = LogFileFactory.getInstance().getOutputStreamWithNewFile();
		mEventFileOutputStream = LogFileFactory.getInstance().getOutputStreamForEventLog();
	}

	/**
	 * 生成音量日志文件夹及日志
	 */
	public void makeVolumeLogFile(){
		LogUtil.i(TAG, "makeVolumeLogFile");
		mVolumeOutputStream =  LogFileFactory.getInstance().getOutputStreamForVolumeLog();
	}

	@Override
	public void run() {
		LogMessage message = null;
		// take blocks while the queue is empty; an interrupt only prints its stack trace and the
		// loop resumes, so run never returns.
		while (true) {
			try {
				message = mQueue.take();
				saveMessageToFile(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	private void saveMessageToFile(LogMessage message) {
		if (message == null) {
			return;
		}
		// A logType outside 0, 1 and 2 matches no case, and the message is skipped.
		switch (message.logType){
			case LogConstant.LOG_TYPE_EVENT:
				saveEventFile(message);
				break;
			case LogConstant.LOG_TYPE_VOLUME:
				saveVoluemFile(message);
				break;
			case LogConstant.LOG_TYPE_COMMON:
				saveAppFile(message);
				break;
		}


	}

	/**
	 * 校验文件权限
	 *
	 * @return 有权限 true
	 */
	private boolean hasFilePermission() {
		String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		return EasyPermissions.hasPermissions(MyApplication.getInstance(), perms);
	}

	/**
	 * 音量日志文件保存
	 * @param message
	 */
	private void saveVoluemFile(LogMessage message) {
		if (mVolumeOutputStream == null) {
			return;
		}
		try {
			// Written as is, with no line ending, unlike the event and app logs, so the message
			// text must carry its own separator.
			mVolumeOutputStream.write(message.message.getBytes());
			mVolumeOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void saveEventFile(LogMessage message) {
		if (mEventFileOutputStream == null) {
			return;
		}
		try {
			mEventFileOutputStream.write((message.message + "\r\n").getBytes());
			mEventFileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * app日志文件保存
	 * @param message
	 */
	private void saveAppFile(LogMessage message) {
		if (fileOutputStream == null) {
			return;
		}
		try {
			// Builds a line such as "<time>  [I]
			// [main]\t[LogConsumer]\tmakeFileAndDirectory\r\n"; the time is formatted from device
			// time plus the profile offset at the moment of writing, not when the message was
			// created.
			fileOutputStream.write((dateFormat.format(System.currentTimeMillis() + UserProfileManger.getInstance().getTimeOffset())
					+ "  [" + message.level + "]  " + "[" + message.threadName
					+ "]\t" + "[" + message.tag + "]\t"
					+ message.message + "\r\n").getBytes());
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (fileOutputStream != null) {
			fileOutputStream.flush();
			fileOutputStream.close();
		}
		if(mEventFileOutputStream != null){
			mEventFileOutputStream.flush();
			mEventFileOutputStream.close();

		}
		if(mVolumeOutputStream != null){
			mVolumeOutputStream.flush();
			mVolumeOutputStream.close();
		}
	}

}
