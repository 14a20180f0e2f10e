/*
 * Dispatches setImageURI on the address scheme. Each branch that shows a local or empty image
 * first cancels this view's pending web load, and only web addresses go through the image loader.
 */
package com.privavio.view;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片视图，setImageURI 接受三种地址：
 * res:///<资源id> 显示本地图片（未知 id 保留原图）；http(s):// 经 universal-image-loader 异步加载
 * （ImageLoader 未初始化时不加载）；null 清空图片。列表复用时，新地址会取消旧的加载。
 */
public class FrescoImageView extends ImageView {

    public FrescoImageView(Context context) {
        super(context);
    }

    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageURI(Uri uri) {
        ImageLoader loader = ImageLoader.getInstance();
        if (uri == null) {
            if (loader.isInited()) {
                loader.cancelDisplayTask(this);
            }
            setImageDrawable(null);
            return;
        }
        String scheme = uri.getScheme();
        if ("res".equals(scheme)) {
            if (loader.isInited()) {
                loader.cancelDisplayTask(this);
            }
            int id;
            try {
                id = Integer.parseInt(uri.getLastPathSegment());
                getResources().getResourceName(id);
            } catch (NumberFormatException | NullPointerException | Resources.NotFoundException e) {
                return;
            }
            setImageResource(id);
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            // If the loader is not initialised, nothing is loaded and the previous image stays.
            if (loader.isInited()) {
                loader.displayImage(uri.toString(), this);
            }
        } else {
            // Other schemes, such as file or content, go to ImageView's own setImageURI.
            super.setImageURI(uri);
        }
    }
}
