package com.nostra13.universalimageloader.core.download;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Decorator of {@link ImageDownloader} used when network access is not permitted.
 *
 */
public class NetworkDeniedImageDownloader extends ImageLoaderConfiguration.NetworkDeniedImageDownloader {

	/**
	 * Adds no behaviour; everything is delegated to the configuration's decorator around
	 * wrappedImageDownloader.
	 */
	public NetworkDeniedImageDownloader(ImageDownloader wrappedImageDownloader) {
		super(wrappedImageDownloader);
	}
}
