/*
 * Checked exception extending Exception directly, so callers catch it apart from IO failures; its
 * four constructors only forward the message and cause.
 */
package com.nostra13.universalimageloader.nd;

/**
 * 当图片本地文件正常但图片已经过期的异常类。
 *
 */
public class LocalFileActiveException extends Exception{

	public LocalFileActiveException(){
		super();
	}
	
	public LocalFileActiveException(String detailMessage){
		super(detailMessage);
	}

	public LocalFileActiveException(String detailMessage,Throwable throwable){
		super(detailMessage,throwable);
	}
	
	public LocalFileActiveException(Throwable throwable){
		super(throwable);
	}
}
