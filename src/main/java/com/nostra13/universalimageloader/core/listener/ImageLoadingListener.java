package com.nostra13.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * ImageLoader所使用的listener。
 *
 */
public interface ImageLoadingListener {
    /**
     * load开始运行时的回调方法，用于处理ui相关变化及开启本地显示动画。
     *
     * @param imageUri 正在加载的网络资源Uri。
     * @param view 真正显示Bitmap的显示对象。
     */
    void onLoadingStarted(String imageUri, View view);

    /**
     * 加载失败后的回调方法。
     *
     * @param imageUri 正在加载的网络资源Uri。
     * @param view 真正显示Bitmap的显示对象。
     * @param failReason loading失败的原因。
     */
    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    /**
     * 加载成功后的回调方法。
     *
     * @param imageUri 正在加载的网络资源Uri。
     * @param view 真正显示Bitmap的显示对象。
     * @param loadedImage 已加载到内存的bitmap对象。
     */
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    /**
     * 下载任务被取消时的回调方法。
     *
     * @param imageUri 已被取消的网络资源Uri。
     * @param view 真正显示Bitmap的显示对象.
     */
    void onLoadingCancelled(String imageUri, View view);
    
    /**
     * 加载进度的回调方法。
     *
     * @param current 当前已加载的量。
     * @param total 总量。
     */
    public void onLoadingProgress(long current, long total);
}
