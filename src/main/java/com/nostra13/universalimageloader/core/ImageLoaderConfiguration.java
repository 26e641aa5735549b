/*
 * Holds downloader decorators inside a shell class that is never instantiated.
 * WrappedImageDownloader forwards every call, including the size, cache-data and etag bookkeeping.
 * Each subclass therefore overrides only the two getStream methods and still shares the wrapped
 * downloader's state. A decorator accepts any ImageDownloader, so one can wrap another. The
 * network check runs Scheme.ofUri before the wrapped call, and the slow-network wrapping runs
 * after it.
 */
package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.nd.LocalFileActiveException;
import com.nostra13.universalimageloader.nd.bean.FileCacheData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Image loader configuration of the fork. Stands in place of the library's class of the same name and
 * holds the downloader decorators it applies when the network is denied or slow.
 */
public final class ImageLoaderConfiguration {

	/**
	 * Never instantiated; only the nested classes are used.
	 */
	private ImageLoaderConfiguration() {
	}

	/** Passes every call on to the wrapped downloader. */
	abstract static class WrappedImageDownloader implements ImageDownloader {

		/**
		 * Subclasses reach this through super calls. The bookkeeping calls read and write its
		 * state, never the decorator's.
		 */
		final ImageDownloader wrappedDownloader;

		WrappedImageDownloader(ImageDownloader wrappedDownloader) {
			this.wrappedDownloader = wrappedDownloader;
		}

		@Override
		public InputStream getStream(String imageUri, Object extra, HashMap<String, String> headers) throws IOException {
			return wrappedDownloader.getStream(imageUri, extra, headers);
		}

		@Override
		public InputStream getStream(String imageUri, Object extra, File file, HashMap<String, String> headers) throws IOException, LocalFileActiveException {
			return wrappedDownloader.getStream(imageUri, extra, file, headers);
		}

		@Override
		public boolean isWriteLog() {
			return wrappedDownloader.isWriteLog();
		}

		@Override
		public void setWriteLog(boolean isWrite) {
			wrappedDownloader.setWriteLog(isWrite);
		}

		@Override
		public long getTotalSize(String url) {
			return wrappedDownloader.getTotalSize(url);
		}

		@Override
		public void setTotalSize(String url, long size) {
			wrappedDownloader.setTotalSize(url, size);
		}

		@Override
		public long getDownloadSize(String url) {
			return wrappedDownloader.getDownloadSize(url);
		}

		@Override
		public void setDownloadSize(String url, long size) {
			wrappedDownloader.setDownloadSize(url, size);
		}

		@Override
		public void setDownloadFileCacheData(String url, FileCacheData fileCacheData) {
			wrappedDownloader.setDownloadFileCacheData(url, fileCacheData);
		}

		@Override
		public FileCacheData getDownloadFileCacheData(String url) {
			return wrappedDownloader.getDownloadFileCacheData(url);
		}

		@Override
		public void removeSizeMap(String url) {
			wrappedDownloader.removeSizeMap(url);
		}

		@Override
		public void removeEtag(String url) {
			wrappedDownloader.removeEtag(url);
		}
	}

	/** Decorator. Prevents downloads from network (throws {@link IllegalStateException}). */
	public static class NetworkDeniedImageDownloader extends WrappedImageDownloader {

		public NetworkDeniedImageDownloader(ImageDownloader wrappedDownloader) {
			super(wrappedDownloader);
		}

		@Override
		public InputStream getStream(String imageUri, Object extra, HashMap<String, String> headers) throws IOException {
			checkNotNetwork(imageUri);
			return super.getStream(imageUri, extra, headers);
		}

		@Override
		public InputStream getStream(String imageUri, Object extra, File file, HashMap<String, String> headers) throws IOException, LocalFileActiveException {
			checkNotNetwork(imageUri);
			return super.getStream(imageUri, extra, file, headers);
		}

		private static void checkNotNetwork(String imageUri) {
			// A null URI or an unknown scheme gives UNKNOWN and falls to default, so it passes.
			switch (ImageDownloader.Scheme.ofUri(imageUri)) {
				case HTTP:
				case HTTPS:
					// The exception carries no message; callers only see its type.
					throw new IllegalStateException();
				default:
			}
		}
	}

	/** Decorator. Handles downloads from network for slow network, where a skip may read less than asked. */
	public static class SlowNetworkImageDownloader extends WrappedImageDownloader {

		public SlowNetworkImageDownloader(ImageDownloader wrappedDownloader) {
			super(wrappedDownloader);
		}

		@Override
		public InputStream getStream(String imageUri, Object extra, HashMap<String, String> headers) throws IOException {
			// The wrapped stream is fetched first. Any exception from the wrapped downloader
			// propagates unchanged and nothing is wrapped.
			return flushed(imageUri, super.getStream(imageUri, extra, headers));
		}

		@Override
		public InputStream getStream(String imageUri, Object extra, File file, HashMap<String, String> headers) throws IOException, LocalFileActiveException {
			return flushed(imageUri, super.getStream(imageUri, extra, file, headers));
		}

		private static InputStream flushed(String imageUri, InputStream imageStream) {
			switch (ImageDownloader.Scheme.ofUri(imageUri)) {
				case HTTP:
				case HTTPS:
					// A null stream is passed through so callers' null checks still work. Streams
					// for local schemes come back unwrapped.
					return imageStream == null ? null : new FlushedInputStream(imageStream);
				default:
					return imageStream;
			}
		}
	}
}
