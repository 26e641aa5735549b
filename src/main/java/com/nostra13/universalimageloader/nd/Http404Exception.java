/*
 * IOException subtype for a download that answered HTTP 404; its four constructors only forward
 * the message and cause to IOException.
 */
package com.nostra13.universalimageloader.nd;

/**
 * 当下载的资源返回404时抛出此自定义异常。
 *
 */
public class Http404Exception extends java.io.IOException{

	public Http404Exception(){
		super();
	}
	
	public Http404Exception(String detailMessage){
		super(detailMessage);
	}

	public Http404Exception(String detailMessage,Throwable throwable){
		super(detailMessage,throwable);
	}
	
	public Http404Exception(Throwable throwable){
		super(throwable);
	}
}
