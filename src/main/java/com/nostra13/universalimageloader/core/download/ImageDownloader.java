/*
 * Sets the contract every downloader and decorator here implements. It has two stream getters and
 * per-URL bookkeeping of total size, downloaded size, cache data and etag. Its Scheme enum
 * classifies a URI by its prefix. The decorators in ImageLoaderConfiguration call Scheme.ofUri to
 * decide which calls touch the network.
 */
package com.nostra13.universalimageloader.core.download;

import com.nostra13.universalimageloader.nd.LocalFileActiveException;
import com.nostra13.universalimageloader.nd.bean.FileCacheData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Provides retrieving of {@link InputStream} of image by URI, with the download size and cache
 * bookkeeping of the fork. Stands in place of the library's interface of the same name.
 */
public interface ImageDownloader {

	/** Retrieves {@link InputStream} of image by URI; headers are sent with network requests. */
	InputStream getStream(String imageUri, Object extra, HashMap<String, String> headers) throws IOException;

	/**
	 * Retrieves {@link InputStream} of image by URI; a network image is validated against the cached
	 * file (LocalFileActiveException when it is still valid) and fetched with failover.
	 */
	InputStream getStream(String imageUri, Object extra, File file, HashMap<String, String> headers) throws IOException, LocalFileActiveException;

	boolean isWriteLog();

	void setWriteLog(boolean isWrite);

	long getTotalSize(String url);

	void setTotalSize(String url, long size);

	long getDownloadSize(String url);

	void setDownloadSize(String url, long size);

	void setDownloadFileCacheData(String url, FileCacheData fileCacheData);

	FileCacheData getDownloadFileCacheData(String url);

	void removeSizeMap(String url);

	void removeEtag(String url);

	/** Represents supported schemes(protocols) of URI. Provides convenient methods for work with schemes and URIs. */
	enum Scheme {
		HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"), UNKNOWN("");

		private final String uriPrefix;

		Scheme(String scheme) {
			uriPrefix = scheme + "://";
		}

		/** Defines scheme of incoming URI; UNKNOWN when no prefix matches. */
		public static Scheme ofUri(String uri) {
			if (uri != null) {
				for (Scheme s : values()) {
					// UNKNOWN is never matched by prefix. It is only returned as the fallback,
					// which is also what a null URI gets.
					if (s != UNKNOWN && s.belongsTo(uri)) {
						return s;
					}
				}
			}
			return UNKNOWN;
		}

		private boolean belongsTo(String uri) {
			// The prefixes are lowercase, so lowercasing the URI makes the match case-insensitive.
			// Locale.US keeps the result independent of the device locale.
			return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
		}

		/** Removes scheme part ("scheme://") from incoming URI */
		public String crop(String uri) {
			if (!belongsTo(uri)) {
				throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, uriPrefix));
			}
			return uri.substring(uriPrefix.length());
		}
	}
}
