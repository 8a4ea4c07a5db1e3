/*
 * Decodes android.resource URIs into Glide drawable resources. handles() accepts a model only when
 * its scheme is the Android resource scheme. decode() passes to loadResource, which has the
 * wrapped ResourceDrawableDecoder produce a Drawable and then hands it, with the bitmap pool and
 * target size, to DrawableUtils.convert. Both methods cast the model to Uri without checking, so
 * they expect a Uri model.
 */
package app.resource;

import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder;

/**
 * {@link Uri}资源读取器
 */
public class UriResourceLoader implements ResourceDecoder {

    private final ResourceDrawableDecoder uriFetcher;

    public UriResourceLoader(ResourceDrawableDecoder uriFetcher, BitmapPool bitmapPool) {
        this.uriFetcher = uriFetcher;
        this.bitmapPool = bitmapPool;
    }

    private final BitmapPool bitmapPool;

    @Override
    public boolean handles(Object model, Options options) {
        // A model that is not a Uri throws ClassCastException here instead of returning false.
        Uri uri = (Uri) model;
        return isAndroidResource(uri, options);
    }

    @Override
    public Resource decode(Object model, int targetWidth, int targetHeight, Options options) {
        Uri uri = (Uri) model;
        Resource result = loadResource(uri, targetWidth, targetHeight, options);
        return result;
    }

    /**
     * 从{@link Uri}读取{@link Drawable}
     *
     * @param targetWidth  期望绘图的宽度
     * @param targetHeight 期望绘图的高度
     * @param options      其他参数
     * @return 转换后的资源持有者，读取失败时返回null
     */
    public Resource loadResource(Uri uri, int targetWidth, int targetHeight, Options options) {
        Resource lResult = uriFetcher.decode(uri, targetWidth, targetHeight, options);
        // A null from the wrapped decoder is passed on as null before get() would dereference it.
        if (lResult == null) return null;
        Drawable lDrawable = (Drawable) lResult.get();
        return DrawableUtils.convert(bitmapPool, lDrawable, targetWidth, targetHeight);
    }

    /**
     * 判断资源是否是Android资源
     */
    public boolean isAndroidResource(Uri model, Options options) {
        String scheme = model.getScheme();
        // The constant comes first in equals, so a URI with no scheme gives false rather than a
        // NullPointerException.
        return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme);
    }

}
