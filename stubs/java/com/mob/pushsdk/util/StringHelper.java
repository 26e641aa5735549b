/* Stand-in for the push SDK's string helper: split and join. */
package com.mob.pushsdk.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class StringHelper {

	/** s cut at each sep; "" gives [""], null gives []. */
	public static List<String> split(String s, String sep) {
		return s == null ? new ArrayList<String>() : Arrays.asList(s.split(Pattern.quote(sep), -1));
	}

	public static String join(Collection<String> items, String sep) {
		return TextUtils.join(sep, items);
	}
}
