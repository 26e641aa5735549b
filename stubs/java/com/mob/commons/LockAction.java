/* Stand-in for the MobSDK commons lock callback: the work done while a FileLocker holds its lock. */
package com.mob.commons;

import com.mob.tools.utils.FileLocker;

public interface LockAction {
	/** Returns true when the action keeps the lock; false lets the caller release it. */
	boolean run(FileLocker locker);
}
