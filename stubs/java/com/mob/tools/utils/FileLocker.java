/* Stand-in for the MobSDK tools file lock: an exclusive java.nio lock on a file, shared between processes. */
package com.mob.tools.utils;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class FileLocker {
	private String path;
	private RandomAccessFile file;
	private FileLock lock;

	public void setLockFile(String path) {
		this.path = path;
	}

	public synchronized boolean lock(boolean block) {
		try {
			file = new RandomAccessFile(path, "rw");
			lock = block ? file.getChannel().lock() : file.getChannel().tryLock();
			if (lock == null) {
				release();
			}
			return lock != null;
		} catch (Throwable t) {
			release();
			return false;
		}
	}

	public synchronized void release() {
		try {
			if (lock != null) {
				lock.release();
			}
			if (file != null) {
				file.close();
			}
		} catch (Throwable t) {
			// the lock goes with the closed file
		}
		lock = null;
		file = null;
	}
}
