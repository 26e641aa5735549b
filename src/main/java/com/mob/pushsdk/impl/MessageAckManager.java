/*
 * Batches message acks into one list, sends them with PushOperations.reportAck and then clears the
 * list. The first ack into an empty list arms a one-shot task on a daemon Timer, and an urgent ack
 * flushes at once. report shares the instance lock with ackMessage, so an ack arriving during a
 * report waits for it to finish.
 */
package com.mob.pushsdk.impl;

import com.mob.pushsdk.biz.PushOperations;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receipt acks of pushed messages: collected and reported to the server together, reportAckTime seconds after the
 * first one waiting, or at once when asked.
 */
public class MessageAckManager {
	private static MessageAckManager instance;

	private final ArrayList<String> waiting = new ArrayList<String>();
	private final Timer timer = new Timer("PushAck", true);
	private int reportAckTime = 60;                           // seconds

	public static synchronized MessageAckManager getInstance() {
		if (instance == null) {
			instance = new MessageAckManager();
		}
		return instance;
	}

	public synchronized void setReportAckTime(int seconds) {
		reportAckTime = seconds;
	}

	/**
	 * @param now true reports it (and those waiting) at once; false waits for the next report
	 */
	public synchronized void ackMessage(String messageId, boolean now) {
		waiting.add(messageId);
		if (now) {
			report();
		} else if (waiting.size() == 1) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					report();
				}
			}, reportAckTime * 1000L);
		}
	}

	private synchronized void report() {
		if (!waiting.isEmpty()) {
			PushOperations.reportAck(waiting.toArray(new String[0]), null);
			waiting.clear();
		}
	}
}
