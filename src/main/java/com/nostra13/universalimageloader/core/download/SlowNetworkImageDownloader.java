/*
 * Thin subclass exposing ImageLoaderConfiguration's slow-network downloader decorator in this
 * package, handing the wrapped downloader straight to it.
 */
package com.nostra13.universalimageloader.core.download;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Decorator. Handles {@link ImageDownloader} for slow network.
 *
 */
public class SlowNetworkImageDownloader extends ImageLoaderConfiguration.SlowNetworkImageDownloader {

	public SlowNetworkImageDownloader(ImageDownloader wrappedImageDownloader) {
		super(wrappedImageDownloader);
	}
}
