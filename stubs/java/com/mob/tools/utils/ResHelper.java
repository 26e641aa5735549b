/* Stand-in for the MobSDK tools helpers the push code calls: casts, the cache folder, object files. */
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ResHelper {

	public static <T> T forceCast(Object obj) {
		return forceCast(obj, null);
	}

	/** obj as T, or def when obj is null; a number takes the number type of def (JSON gives Integer, Long or Double). */
	public static <T> T forceCast(Object obj, T def) {
		if (obj == null) {
			return def;
		}
		if (obj instanceof Number && def instanceof Number) {
			Number n = (Number) obj;
			if (def instanceof Long) {
				obj = n.longValue();
			} else if (def instanceof Double) {
				obj = n.doubleValue();
			} else {
				obj = n.intValue();
			}
		}
		return (T) obj;
	}

	public static String getCacheRoot(Context context) {
		return new File(context.getCacheDir(), "push").getAbsolutePath();
	}

	public static Object readObjectFromFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Throwable t) {
			return null;
		}
	}

	public static boolean saveObjectToFile(String path, Object obj) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(obj);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
