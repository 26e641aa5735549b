/*
 * Fetches image bytes as an InputStream, picking the source from the URI scheme: HTTP(S), local
 * files, content providers, assets, drawable resources, or a subclass hook for anything else.
 * Network fetches encode the URL, apply the caller's headers and timeouts, follow at most one 302
 * by hand, and then re-request a bounded number of times. The file-aware entry point adds cache
 * validation and failover. A 304 raises LocalFileActiveException and leaves the cached file alone,
 * while an I/O failure retries the path against download hosts from CsImageLoader's manager.
 * Per-URL total size, downloaded size and ETag/expiry data live in instance maps keyed by URL, and
 * cache data with an expiry is also written through FileCacheDao.
 */
package com.nostra13.universalimageloader.core.download;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.selfimageloader.CsImageLoader;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.nd.Http404Exception;
import com.nostra13.universalimageloader.nd.LocalFileActiveException;
import com.nostra13.universalimageloader.nd.bean.FileCacheData;
import com.nostra13.universalimageloader.nd.dao.FileCacheDao;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base implementation of {@link ImageDownloader}. Supports scheme (protocol) prefixes of {@link Scheme}. Uses {@link
 * HttpURLConnection} for http:// and https:// URIs; {@link FileInputStream} for file:// URIs; {@link ContentResolver}
 * for content:// and content://com.android.contacts/ URIs; the context's assets for assets URIs.
 *
 * @see ImageDownloader ImageDownloader - see full list of supported URI schemes here
 * @see Scheme
 */
public class BaseImageDownloader implements ImageDownloader {
	protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
	/** {@value} */
	public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000; // milliseconds
	/** {@value} */
	public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000; // milliseconds

	/** {@value} */
	protected static final int MAX_REDIRECT_COUNT = 2;
	/**
	 * Contact photo URIs start with this prefix; getStreamFromContent sends them to the contacts
	 * photo API instead of a plain provider read.
	 */
	protected static final String CONTENT_CONTACTS_URI_PREFIX = "content://com.android.contacts/";
	/**
	 * The format receives the full URI when no scheme branch matches.
	 */
	private static final String ERROR_UNSUPPORTED_SCHEME = "UIL doesn't support scheme(protocol) by default [%s]. "
			+ "You should implement this support yourself (BaseImageDownloader.getStreamFromOtherSource(...))";

	/**
	 * Buffer size for every BufferedInputStream returned by the file and network methods.
	 */
	protected static final int BUFFER_SIZE = 32 * 1024; // 32 Kb

	protected final Context context;
	protected final int connectTimeout;
	protected final int readTimeout;
	/**
	 * Only gates the extra error logging in the network methods' catch blocks.
	 */
	private boolean writeLog;

	/**
	 * Expected byte count per URL, taken from Content-Length or from the total after '/' in a
	 * Content-Range header; it may hold -1 when the server sends no length.
	 */
	private HashMap<String, Long> totalSizeMap = new HashMap<>();
	/**
	 * Bytes already downloaded per URL; the methods here only store 0 or the range start passed to
	 * createConnection.
	 */
	private HashMap<String, Long> downloadSizeMap = new HashMap<>();
	/**
	 * ETag, Last-Modified and expiry per URL, filled from responses by saveEtagData and
	 * updateEtagData.
	 */
	private HashMap<String, FileCacheData> downloadEtagMap = new HashMap<>();
	
	/**
	 * Request header for a byte range; createConnection first probes with bytes=0-0.
	 */
	private final String RANGE = "Range";

	/**
	 * Response header whose part after '/' is the full resource length, read by getTotalLength.
	 */
	private final String CONTENT_RANGE = "Content-Range";

	public BaseImageDownloader(Context context) {
		// The application context is kept so the downloader holds no reference to a shorter-lived
		// context such as an Activity.
		this.context = context.getApplicationContext();
		this.connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
		this.readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
	}

	public BaseImageDownloader(Context context, int connectTimeout, int readTimeout) {
		this.context = context.getApplicationContext();
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/** Retrieves {@link InputStream} of image by URI, choosing the source by the URI scheme. */
	@Override
    public InputStream getStream(String imageUri, Object extra, HashMap<String, String> headers) throws IOException {
		// Scheme.ofUri classifies by prefix; anything unrecognised goes to
		// getStreamFromOtherSource, which throws by default.
		switch (Scheme.ofUri(imageUri)) {
			case HTTP:
			case HTTPS:
				return getStreamFromNetwork(imageUri, extra, headers);
			case FILE:
				return getStreamFromFile(imageUri, extra);
			case CONTENT:
				return getStreamFromContent(imageUri, extra);
			case ASSETS:
				return getStreamFromAssets(imageUri, extra);
			case DRAWABLE:
				return getStreamFromDrawable(imageUri, extra);
			case UNKNOWN:
			default:
				return getStreamFromOtherSource(imageUri, extra);
		}
	}

	/**
	 * Retrieves {@link InputStream} of image by URI; network images are fetched with failover and cache validation
	 * against the given file.
	 */
	@Override
    public InputStream getStream(String imageUri, Object extra, File file, HashMap<String, String> headers) throws IOException,LocalFileActiveException {
		// Only HTTP and HTTPS use the file argument; other schemes read exactly as in the overload
		// without a file.
		switch (Scheme.ofUri(imageUri)) {
			case HTTP:
			case HTTPS:
				return getStreamFromNetworkForResumeFailover(imageUri,extra,file,headers);
			case FILE:
				return getStreamFromFile(imageUri, extra);
			case CONTENT:
				return	getStreamFromContent(imageUri, extra);
			case ASSETS:
				return	getStreamFromAssets(imageUri, extra);
			case DRAWABLE:
				return	getStreamFromDrawable(imageUri, extra);
			
			case UNKNOWN:
			default:
				return	getStreamFromOtherSource(imageUri, extra);
		}
	}

	/**
	 * Failover方式拉取图片
	 * @param imageUri 图片源Url
	 * @param extra extra
	 * @param file 文件
	 * @param headers headers
	 * @return InputStream
	 * @throws IOException IOException
	 * @throws LocalFileActiveException LocalFileActiveException
	 */
	private InputStream getStreamFromNetworkForResumeFailover(String imageUri, Object extra, File file, HashMap<String, String> headers) throws IOException, LocalFileActiveException {
	    InputStream is = null;
		List<String> failoverHosts = new ArrayList<>();
		// Host of the requested URL, later swapped for each download host by plain string
		// replacement.
		String originalHost = new URL(imageUri).getHost();
		// First attempt against the original host; imageUri doubles as originalUrl, so size and
		// ETag entries are keyed by it.
		try {
			is = getStreamFromNetworkForResume(imageUri, extra, file, headers, imageUri);
		} catch (Http404Exception e) {
			// A 404 is final: it is rethrown and no failover host is tried.
			Logger.e("SelfImageLoader", "@@ BaseImageDownloader Http404Exception: imageUri:" + imageUri);
			throw e;
		} catch (IOException e) {
			// Nothing to do and try to use Failover-Server
			failoverHosts.add(originalHost);
		}
		// Still null only when the first attempt failed with an IOException other than the
		// rethrown 404.
		if(is == null) {
			// The conditional headers are removed from the caller's own map, so failover requests
			// are not revalidated against the cached copy and the caller sees the map without them
			// afterwards.
			if (!StringUtils.isEmpty(headers.get("If-None-Match"))) {
				headers.remove("If-None-Match");
			}
			if (!StringUtils.isEmpty(headers.get("If-Modified-Since"))) {
				headers.remove("If-Modified-Since");
			}

			// Failover
			String requestUrlReplaced;
			// Failover needs the manager; without it the method returns null after the failed
			// first attempt.
			if (CsImageLoader.getInstance().getICsManager() != null) {
				// The session flag, from a case-insensitive search for "&session=", selects which
				// host list the manager returns.
				boolean isSession = imageUri.toLowerCase().contains("&session=");
				List<String> dlHosts = CsImageLoader.getInstance().getICsManager().getDownloadHost(isSession);
				if (dlHosts != null && !dlHosts.isEmpty()) {
					// Hosts are swapped only when the original host is itself in the list;
					// otherwise null is returned. Example: original "a.com" with hosts [a.com,
					// b.com] tries a.com again, then b.com.
					if (dlHosts.contains(originalHost)) {
						for (String dlHost : dlHosts) {
							failoverHosts.add(dlHost);

							// String.replace swaps every occurrence of the host text in the URL,
							// not only the authority part.
							requestUrlReplaced = imageUri.replace(originalHost, dlHost);
							try {
								is = getStreamFromNetworkForResume(requestUrlReplaced, extra, file, headers, imageUri);
								// The first success ends the loop with its stream.
								break;
							} catch (Http404Exception e) {
								Logger.e("SelfImageLoader", "@@ BaseImageDownloader Failover Http404Exception: requestUrl:" + requestUrlReplaced + ",imageUri:" + imageUri);
								// A 404 from a failover host stops the search without throwing, so
								// the method returns null.
								break;
							} catch (IOException e) {
								Logger.e("SelfImageLoader", "@@ BaseImageDownloader Failover IOException: requestUrl:" + requestUrlReplaced + ",imageUri:" + imageUri);
								// Keep try other Failover-Server
							}
						}
					}
				}
			}
			if (failoverHosts != null && failoverHosts.size() > 0) {
			}
		}
        // Null when every attempt failed or failover was not possible; otherwise a buffered stream
        // of the response body.
        return is;
	}

	/**
	 * Requests imageUri, follows a single 302 to its Location, then re-requests up to
	 * MAX_REDIRECT_COUNT times while the status is not 200, 206 or 403. Bookkeeping is keyed by
	 * originalUrl: total size from Content-Length, downloaded size reset to 0, and ETag data taken
	 * from the 302 response in preference to the final one. A 304 throws LocalFileActiveException
	 * before the cached file is touched; a 404 deletes it and throws Http404Exception. file only
	 * supplies the cached copy's directory, name and ".tmp" sibling.
	 */
	protected InputStream getStreamFromNetworkForResume(String imageUri, Object extra, File file, HashMap<String, String> headers, String originalUrl) throws IOException, LocalFileActiveException, Http404Exception {
		String pathStr = file.getParent();
		String fileName = file.getName();
		String modifiedUrl = Uri.encode(imageUri, ALLOWED_URI_CHARS);
		HttpURLConnection conn = null;
		try {
			{
				// Headers and timeouts are applied before connect(), since request properties
				// cannot be changed once a connection is made.
				conn = (HttpURLConnection) UrlConnectionDelegate.openConnection(new URL(modifiedUrl).openConnection());
				setHttpURLConnectionHeader(conn, headers);
				conn.setConnectTimeout(connectTimeout);
				conn.setReadTimeout(readTimeout);
				conn.connect();
				conn.setInstanceFollowRedirects(false);
				FileCacheData fileCacheData = null;
				// Only a 302 is followed by hand, and the ETag data of this first response is kept
				// ahead of the final response's.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
					fileCacheData = saveEtagData(originalUrl, conn);
					String location = conn.getHeaderField("Location");
					Logger.i("BaseImageDownloader", "@@ getStreamFromNetworkForResume conn.getResponseCode():" + conn.getResponseCode() + ",conn.getContentLength():" + conn.getContentLength() + ",conn.getURL():" + conn.getURL() + ",Location:" + location + ",imageUri:" + originalUrl);
					if (!TextUtils.isEmpty(location)) {
						// Location may be relative; it is resolved against the URL of the 302
						// response.
						String newLocation = Uri.encode(location, ALLOWED_URI_CHARS);
						conn.disconnect();
						conn = (HttpURLConnection) UrlConnectionDelegate.openConnection(new URL(conn.getURL(), newLocation).openConnection());
						setHttpURLConnectionHeader(conn, headers);
						conn.setConnectTimeout(connectTimeout);
						conn.setReadTimeout(readTimeout);
						conn.connect();
						int redirectCount = 0;
						// Each pass re-requests the current URL; reading the response code in this
						// condition is what sends each request. With MAX_REDIRECT_COUNT 2, a
						// server answering 500 gets at most two more requests before the last
						// connection is used as is.
						while (redirectCount < MAX_REDIRECT_COUNT && conn.getResponseCode() != HttpURLConnection.HTTP_OK && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL && conn.getResponseCode() != HttpURLConnection.HTTP_FORBIDDEN) {
							Logger.i("BaseImageDownloader", "@@ getStreamFromNetworkForResume redirectCount:" + redirectCount + ",conn.getResponseCode():" + conn.getResponseCode() + ",conn.getContentLength():" + conn.getContentLength() + ",conn.getURL():" + conn.getURL() + ",imageUri:" + originalUrl);
							// A 404 inside the retry loop aborts at once instead of retrying.
							if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
								conn.disconnect();
								throw new Http404Exception();
							}
							conn.disconnect();
							// Length 0 makes createConnection probe with bytes=0-0 and, if a
							// Content-Range comes back, reconnect asking for "bytes=0-"; it
							// records sizes under the current URL, which the lines below then
							// overwrite for originalUrl.
							conn = createConnection(conn.getURL().toString(), null, 0l, headers);
							redirectCount++;
						}
					}
				}
				// -1 when the response has no Content-Length; getTotalSize then reports 0.
				int downFileSize = conn.getContentLength();
				// A leftover ".tmp" sibling of the cache file is removed before any new body is
				// read.
				File tempFile = new File(pathStr + "/" + fileName + ".tmp");
				if (tempFile.exists()) {
					tempFile.delete();
				}
				setTotalSize(originalUrl, downFileSize);
				setDownloadSize(originalUrl, 0l);
				// Checked before the cached file is deleted, so a 304 keeps it; the refreshed
				// expiry is stored and LocalFileActiveException is thrown instead of returning a
				// stream.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
					Logger.i("BaseImageDownloader", "@@ getStreamFromNetworkForResume conn.getResponseCode():" + conn.getResponseCode() + ",conn.getContentLength():" + conn.getContentLength() + ",conn.getURL():" + conn.getURL() + ",imageUri:" + originalUrl);
					updateEtagData(originalUrl, conn);
					conn.disconnect();
					throw new LocalFileActiveException();
				}
				// From here on the old cached file is gone, even if the status below is a 404 or
				// the later body read fails.
				File realFile = new File(pathStr + "/" + fileName);
				if(realFile.exists()) {
					realFile.delete();
				}
				if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					Logger.i("BaseImageDownloader", "@@ getStreamFromNetworkForResume conn.getResponseCode():" + conn.getResponseCode() + ",conn.getContentLength():" + conn.getContentLength() + ",conn.getURL():" + conn.getURL() + ",imageUri:" + originalUrl);
					conn.disconnect();
					throw new Http404Exception();
				}
				// The 302 response's ETag data wins when there was one; otherwise the final
				// response is used, which yields null without an ETag.
				if (fileCacheData == null) {
					fileCacheData = saveEtagData(originalUrl, conn);
				}

				// Without an ETag no cache entry is recorded for this URL.
				if (fileCacheData != null) {
					setDownloadFileCacheData(originalUrl, fileCacheData);
				}
			}
			// getInputStream throws for error statuses such as 403 or 5xx, landing in the catch
			// below.
			return new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
		} catch (IOException e) {
			if (isWriteLog() && conn != null) {
				Logger.e("BaseImageDownloader", "@@ getStreamFromNetworkForResume IOException: requestUrl:" + imageUri + ",conn.getResponseCode()=" + conn.getResponseCode() + ",imageUri:" + originalUrl);
			}
			throw e;
		}
	}

    /**
     * Copies every entry into request properties, replacing any earlier value for the same key; a
     * null or empty map adds nothing. Must run before the connection is made.
     */
    public void setHttpURLConnectionHeader(HttpURLConnection conn, HashMap<String, String> header) {
        // 设置自定义的Header
        if (header != null && header.size() > 0) {
            Set<Map.Entry<String, String>> entrySet = header.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
            	 conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }
	
	/**
	 * Fetch without cache files: one manual 302 hop, then up to MAX_REDIRECT_COUNT re-requests
	 * while the status is not 200, 206, 403 or 404. Error statuses surface when getInputStream
	 * throws, for example FileNotFoundException for a 404.
	 */
	protected InputStream getStreamFromNetwork(String imageUri, Object extra, HashMap<String, String> header) throws IOException {
		String modifiedUrl = Uri.encode(imageUri, ALLOWED_URI_CHARS);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) UrlConnectionDelegate.openConnection(new URL(modifiedUrl).openConnection());
			setHttpURLConnectionHeader(conn, header);
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.connect();

			int redirectCount = 0;
			
				conn.setInstanceFollowRedirects(false);
			// Only 302 is handled here; a 301 or 303 falls into the retry loop below.
			if(HttpURLConnection.HTTP_MOVED_TEMP == conn.getResponseCode() ){
				String location = conn.getHeaderField("Location");
				Logger.i("SelfImageLoader", "@@ BaseImageDownloader.getStreamFromNetwork conn.getResponseCode():" + conn.getResponseCode() + ",conn.getContentLength():" + conn.getContentLength() + ",conn.getURL():" + conn.getURL() + ",Location:" + location);
				if(!TextUtils.isEmpty(location)){
					String newLocation = Uri.encode(location, ALLOWED_URI_CHARS);
					conn.disconnect();
					conn = (HttpURLConnection) UrlConnectionDelegate.openConnection(new URL(conn.getURL(), newLocation).openConnection());
					setHttpURLConnectionHeader(conn, header);
					conn.setConnectTimeout(connectTimeout);
					conn.setReadTimeout(readTimeout);
					conn.connect();
				}
			} 
			while (redirectCount < MAX_REDIRECT_COUNT 
					&& conn.getResponseCode() != HttpURLConnection.HTTP_OK 
					&& conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL 
					&& conn.getResponseCode() != HttpURLConnection.HTTP_FORBIDDEN
					// 拉取图片时，404不进行重试
					&& conn.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
				Logger.i("SelfImageLoader", "@@ BaseImageDownloader.getStreamFromNetwork redirectCount:" + redirectCount + ",conn.getResponseCode():" + conn.getResponseCode() + ",conn.getContentLength():" + conn.getContentLength() + ",conn.getURL():" + conn.getURL());
				conn.disconnect();
				// This overload sets no Range header and records no sizes.
				conn = createConnection(conn.getURL().toString(), extra, header);
				redirectCount++;
			}
			return new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
		} catch (IOException e) {
			if (isWriteLog() && conn != null) {
				Logger.e("SelfImageLoader", "@@ BaseImageDownloader.getStreamFromNetwork Exception: requestUrl:" + imageUri + " ---httpCode=" + conn.getResponseCode());
			}
			throw e;
		}
	}

	/**
	 * Builds cache data only when the response has an ETag. Expiry is now plus the Cache-Control
	 * max-age, or 1,800,000 ms (30 minutes) when there is none. Example: "no-cache, max-age=600"
	 * gives now + 600,000 ms; an unparsable max-age is skipped and later directives are still
	 * checked.
	 */
	private FileCacheData saveEtagData(String imageUrl, HttpURLConnection conn) {
		String eTag = conn.getHeaderField("ETag");
		if (StringUtils.isEmpty(eTag)) {
			return null;
		}
		long maxAge = 1800000;
		String cacheControl = conn.getHeaderField("Cache-Control");
		if (cacheControl != null) {
			String[] directives = cacheControl.split(",");
			String directive;
			for (int i = 0; i < directives.length; i++) {
				directive = directives[i].trim();
				if (directive.startsWith("max-age=")) {
					try {
						// substring(8) drops the 8-character "max-age=" prefix, and seconds become
						// milliseconds.
						maxAge = Long.parseLong(directive.substring(8)) * 1000;
						break;
					} catch (Exception e) {
						// Noting to do
					}
				}
			}
		}
		String lastModified = conn.getHeaderField("Last-Modified");
		if (lastModified == null) {
			// A missing Last-Modified is stored as an empty string, not null.
			lastModified = "";
		}
		return new FileCacheData(imageUrl, new Date(System.currentTimeMillis() + maxAge), eTag, lastModified);
	}

	/**
	 * 更新Etag
	 *
	 * @param conn
	 */
	private void updateEtagData(String imageUrl, HttpURLConnection conn) {
		// Refreshes cache data after a 304. ETag and Last-Modified are set only when present.
		// Expiry comes from the Cache-Control max-age, else Access-Control-Max-Age, else stays
		// unset, and without an expiry setDownloadFileCacheData keeps the entry in memory only.
		FileCacheData fileCacheData = new FileCacheData();
		fileCacheData.setUrl(imageUrl);
		String eTag = conn.getHeaderField("ETag");
		if (!StringUtils.isEmpty(eTag)) {
			fileCacheData.seteTag(eTag);
		}
		// Zero means no expiry was found; unlike saveEtagData there is no 30-minute default.
		long maxAge = 0;
		String cacheControl = conn.getHeaderField("Cache-Control");
		if (null != cacheControl) {
			String[] directives = cacheControl.split(",");
			String directive;
			for (int i = 0; i < directives.length; i++) {
				directive = directives[i].trim();
				if (directive.startsWith("max-age=")) {
					try {
						maxAge = Long.parseLong(directive.substring(8)) * 1000;
						break;
					} catch (Exception e) {
						// Noting to do
					}
				}
			}

		}
		if (maxAge > 0) {
			fileCacheData.setExpiredDate(new Date(System.currentTimeMillis() + maxAge));
		} else {
			// Consulted only when Cache-Control gave no positive max-age; its value is read as
			// seconds.
			String access = conn.getHeaderField("Access-Control-Max-Age");
			if (null != access) {
				try {
					access.trim();
					maxAge = Long.parseLong(access) * 1000;
				} catch (Exception e) {
					// Noting to do
				}
			}
			if(maxAge > 0){
				fileCacheData.setExpiredDate(new Date(System.currentTimeMillis() + maxAge));
			}
		}
		String lastModified = conn.getHeaderField("Last-Modified");
		if (!StringUtils.isEmpty(lastModified)) {
			fileCacheData.setLastModify(lastModified);
		}
		// Replaces the whole in-memory entry for the URL, so fields absent from this response are
		// not carried over from the earlier entry.
		setDownloadFileCacheData(imageUrl, fileCacheData);
	}

	/**
	 * Returns an unconnected connection with headers and timeouts; the request goes out when the
	 * caller first reads the response.
	 */
	protected HttpURLConnection createConnection(String url, Object extra, HashMap<String, String> header) throws IOException {
		String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
		HttpURLConnection conn = (HttpURLConnection) UrlConnectionDelegate.openConnection(new URL(encodedUrl).openConnection());
        setHttpURLConnectionHeader(conn, header);
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return conn;
	}

	/**
	 * Range-aware variant that probes with "bytes=0-0". With no Content-Range in the answer, the
	 * probe connection is returned and its Content-Length becomes the total. Otherwise the total
	 * comes from Content-Range and a new connection asks for "bytes=<length>-". The caller's
	 * headers are applied after Range, so a Range entry among them replaces it.
	 */
	protected HttpURLConnection createConnection(String url, Object extra, long length, HashMap<String, String> header) throws IOException {
		String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
		HttpURLConnection conn = (HttpURLConnection) UrlConnectionDelegate.openConnection(new URL(encodedUrl).openConnection());
		conn.setRequestProperty(RANGE, "bytes=0-0");
		setHttpURLConnectionHeader(conn, header);
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		// Reading a header makes HttpURLConnection connect, so the probe is sent here.
		String contentRange = conn.getHeaderField(CONTENT_RANGE);
		if (TextUtils.isEmpty(contentRange)) {
			int downFileSize = conn.getContentLength();
			setTotalSize(url, downFileSize);
		} else {
			long totalLength = getTotalLength(contentRange);
			setTotalSize(url, totalLength);
			conn.disconnect();
			conn = (HttpURLConnection) UrlConnectionDelegate.openConnection(new URL(encodedUrl).openConnection());
			// Example: length 1024 asks for "bytes=1024-", the rest of the resource from byte
			// 1024.
			conn.setRequestProperty(RANGE, "bytes=" + length + "-");
			setHttpURLConnectionHeader(conn, header);
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
		}
		setDownloadSize(url, length);
		return conn;
	}

	protected long getTotalLength(String contentRange) {
		try {
			return Long.parseLong(contentRange.substring(contentRange.indexOf('/') + 1), 10);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Retrieves {@link InputStream} of image by URI from file system; throws if the file does not exist */
	protected InputStream getStreamFromFile(String imageUri, Object extra) throws IOException {
		String filePath = Scheme.FILE.crop(imageUri);
		// The file length is cast to int, and FileInputStream throws FileNotFoundException for a
		// missing path.
		return new ContentLengthInputStream(new BufferedInputStream(new FileInputStream(filePath), BUFFER_SIZE), (int) new File(filePath).length());
	}

	/* 增加对video的缩略图的支持 */
	protected InputStream getStreamFromContent(String imageUri, Object extra) throws FileNotFoundException {
		ContentResolver res = context.getContentResolver();

		Uri uri = Uri.parse(imageUri);
		// Videos are detected by the provider's MIME type; their last path segment must be a
		// numeric media id or Long.valueOf throws.
		if (isVideoUri(uri)) {//is video thumbnail
			Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(res, Long.valueOf(uri.getLastPathSegment()), MediaStore.Video.Thumbnails.MINI_KIND, null);
			if (bitmap != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument 0 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
				return new ByteArrayInputStream(bos.toByteArray());
			}
		} else if (imageUri.startsWith(CONTENT_CONTACTS_URI_PREFIX)) { // contacts photo
			return ContactsContract.Contacts.openContactPhotoInputStream(res, uri);
		}

		// Reached for ordinary content URIs and for videos whose thumbnail came back null, which
		// are then opened as raw content.
		return res.openInputStream(uri);
	}

	/** Retrieves {@link InputStream} of image by URI from assets */
	protected InputStream getStreamFromAssets(String imageUri, Object extra) throws IOException {
		String filePath = Scheme.ASSETS.crop(imageUri);
		return context.getAssets().open(filePath);
	}

	/** Retrieves {@link InputStream} of image by URI from drawable resources */
	protected InputStream getStreamFromDrawable(String imageUri, Object extra) {
		String drawableIdString = Scheme.DRAWABLE.crop(imageUri);
		// A non-numeric id throws NumberFormatException.
		int drawableId = Integer.parseInt(drawableIdString);
		return context.getResources().openRawResource(drawableId);
	}

	/**
	 * Retrieves {@link InputStream} of image by URI from other source with unsupported scheme. Should be overriden by
	 * successors to implement image downloading from special sources.<br />
	 * This method is called only if image URI has unsupported scheme. Throws {@link UnsupportedOperationException} by
	 * default.
	 */
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		throw new UnsupportedOperationException(String.format(ERROR_UNSUPPORTED_SCHEME, imageUri));
	}

	private boolean isVideoUri(Uri uri) {
		String mimeType = context.getContentResolver().getType(uri);

		// A provider that reports no type is treated as non-video.
		if (mimeType == null)
			return false;

		return mimeType.startsWith("video/");
	}

	@Override
    public boolean isWriteLog() {
		return writeLog;
	}

	@Override
    public void setWriteLog(boolean isWrite) {
		writeLog = isWrite;

	}

    @Override
    public long getTotalSize(String url) {
        // Missing or non-positive entries read as 0, so an unknown Content-Length of -1 shows as
        // 0.
        long totalSize = 0;
        if (totalSizeMap != null && totalSizeMap.size() > 0) {
            Long tlSize = totalSizeMap.get(url);
            if (tlSize != null && tlSize > 0) {
                totalSize = tlSize;
            }
        }
        return totalSize;
    }

    @Override
    public void setTotalSize(String url, long size) {
        if(totalSizeMap != null){
            totalSizeMap.put(url, size);
        }
    }

    @Override
    public long getDownloadSize(String url) {
        // Missing or non-positive entries read as 0.
        long downloadSize = 0;
        if (downloadSizeMap != null && downloadSizeMap.size() > 0) {
            Long dlSize = downloadSizeMap.get(url);
            if (dlSize != null && dlSize > 0) {
                downloadSize = dlSize;
            }
        }
        return downloadSize;
    }

    @Override
    public void setDownloadSize(String url, long size) {
        if(downloadSizeMap != null){
            downloadSizeMap.put(url, size);
        }
    }

	@Override
	public void setDownloadFileCacheData(String url, FileCacheData fileCacheData) {
		// A null value may be stored; getDownloadFileCacheData then returns it the same as a
		// missing entry.
		if (downloadEtagMap != null) {
			downloadEtagMap.put(url, fileCacheData);
		}
		// Kept across runs too; a stored row needs its expiry date (FileCacheDao compares it).
		if (fileCacheData != null && fileCacheData.getExpiredDate() != null) {
			FileCacheDao.createOrUpdate(fileCacheData);
		}
	}

	@Override
	public FileCacheData getDownloadFileCacheData(String url) {
		if (downloadEtagMap != null) {
			// Reads memory only; rows written through FileCacheDao are not consulted here.
			return downloadEtagMap.get(url);
		}
		return null;
	}

	@Override
	public void removeSizeMap(String url) {
		// Clears both size entries but leaves ETag data, which removeEtag clears separately.
		if (totalSizeMap != null) {
			totalSizeMap.remove(url);
		}
		if (downloadSizeMap != null) {
			downloadSizeMap.remove(url);
		}
	}

	@Override
	public void removeEtag(String url) {
		if(downloadEtagMap != null) {
			downloadEtagMap.remove(url);
		}
	}
}
