/* Stand-in for the push SDK's message model: one pushed message as the app sees it. */
package com.mob.pushsdk;

import java.io.Serializable;
import java.util.HashMap;

public class MobPushNotifyMessage implements Serializable {
	private String messageId;
	private String title;
	private String content;
	private HashMap<String, String> extrasMap = new HashMap<String, String>();

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public HashMap<String, String> getExtrasMap() {
		return extrasMap;
	}
}
