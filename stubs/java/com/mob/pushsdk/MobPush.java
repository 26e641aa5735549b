/* Stand-in for the push SDK's client entry: only its switch that forbids the push channel (off unless a run sets it). */
package com.mob.pushsdk;

public class MobPush {
	public static boolean isForb = false;
}
