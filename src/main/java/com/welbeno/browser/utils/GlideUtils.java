/*
 * Loads images into ImageViews through Glide, sending each Source's request headers, in four
 * styles: center-cropped covers, rounded covers, blurred backgrounds and reader pages. Every
 * network request gets its headers from getGlideUrl, which always adds the app user-agent and then
 * any name/value pairs parsed from the source's JSON header string. When the Source enables it,
 * loading goes through saveAndLoad instead, which downloads the image into a file cache named by
 * the salted MD5 of the url and then loads that file. The cover, round and reader loaders set the
 * url as the view tag before loading, and the asynchronous callbacks in saveAndLoad and showError
 * compare it to skip views that were rebound to another url meanwhile.
 */
package com.welbeno.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AdaptScreenUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.welbeno.browser.R;
import com.welbeno.browser.application.App;
import com.welbeno.browser.bean.ImageHeaderBean;
import com.welbeno.browser.database.Source;
import com.ejlchina.json.JSONKit;
import com.ejlchina.okhttps.Download;
import com.ejlchina.okhttps.OkHttps;
import com.ejlchina.okhttps.OnCallback;
import com.kongzue.dialogx.dialogs.MessageDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 加载图片的封装方法
 */
public class GlideUtils {

    /**
     * Shared by the blur, reader, saveAndLoad and showError loads: it asks Glide for a width of
     * 360 pt converted to pixels and leaves the height at Target.SIZE_ORIGINAL rather than sizing
     * to the view.
     */
    private static RequestOptions ORIGINAL_OPTIONS = new RequestOptions().override(AdaptScreenUtils.pt2Px(360), Target.SIZE_ORIGINAL);
    /**
     * Appended to the url before hashing into the cache file name, so changing it makes every file
     * already in the cache unreachable by name.
     */
    private static String URL_SALT = "image_url_salt";

    /**
     * 加载漫画封面
     */
    public static void loadImage(Context context, String imgUrl, ImageView imgView, Source source) {
        // The source must not be null here, unlike in the five-argument loadRoundImage, because it
        // is dereferenced before any check.
        String imageHeaders = source.getImageHeaders();
        // Set first so that a download finished later in saveAndLoad can tell whether this view
        // still wants this url.
        imgView.setTag(imgUrl);
        RequestOptions requestOptions = new RequestOptions().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CenterCrop()).dontAnimate();
        // An empty or null url shows the error image with the same crop options and makes no
        // request.
        if (StringUtils.isEmpty(imgUrl)) {
            Glide.with(context).load(R.mipmap.image_load_error).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade()).into(imgView);
            return;
        }
        // For covers the error image serves as both placeholder and error drawable on the
        // file-cache path.
        if (source.isSaveAndLoadForComic()) {
            //先缓存到本地再加载
            saveAndLoad(context, imgUrl, imgView, R.mipmap.image_load_error, R.mipmap.image_load_error, imageHeaders);
        } else {
            //网络加载图片
            GlideUrl glideUrl = getGlideUrl(imgUrl, imageHeaders);
            Glide.with(context).load(glideUrl).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade()).into(imgView);
        }
    }

    /**
     * 加载圆角的漫画封面
     */
    public static void loadRoundImage(Context context, String imgUrl, ImageView imgView, int radius) {
        // With a null source only the user-agent header is sent and the file cache is never used.
        loadRoundImage(context, imgUrl, imgView, radius, null);
    }

    /**
     * A load round image.
     *
     * @param context the context
     * @param imgUrl  the img url
     * @param imgView the img view
     * @param radius  the radius
     * @param source  source
     */
    public static void loadRoundImage(Context context, String imgUrl, ImageView imgView, int radius, Source source) {
        // Transforms run in the order given, so the corners are rounded on the already cropped
        // bitmap.
        RequestOptions requestOptions = new RequestOptions().priority(Priority.HIGH).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CenterCrop(), new RoundedCorners(radius));
        imgView.setTag(imgUrl);
        if (StringUtils.isEmpty(imgUrl)) {
            Glide.with(context).load(R.mipmap.image_load_error).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade()).into(imgView);
            return;
        }
        // The null check lets callers without a Source use this method, which then always loads
        // from the network.
        if (source != null && source.isSaveAndLoadForComic()) {
            //先缓存到本地再加载
            saveAndLoad(context, imgUrl, imgView, R.mipmap.image_load_error, R.mipmap.image_load_error, source.getImageHeaders());
        } else {
            //网络加载图片
            GlideUrl glideUrl = getGlideUrl(imgUrl, source != null ? source.getImageHeaders() : null);
            // Unlike loadImage, the network path here sets an explicit error drawable.
            Glide.with(context).load(glideUrl).apply(requestOptions).error(R.mipmap.image_load_error).transition(DrawableTransitionOptions.withCrossFade()).into(imgView);
        }
    }

    /**
     * A load blur image.
     *
     * @param context the context
     * @param imgUrl  the img url
     * @param imgView the img view
     * @param radius  the radius
     * @param headers the headers
     */
    public static void loadBlurImage(Context context, String imgUrl, ImageView imgView, int radius, String headers) {
        // bitmapTransform makes the blur the only transformation, so no crop is applied before
        // blurring.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new BlurTransformation(radius, 3));
        // No tag is set and nothing is loaded, so the view keeps whatever it showed before.
        if (StringUtils.isEmpty(imgUrl)) {
            return;
        }

        GlideUrl glideUrl = getGlideUrl(imgUrl, headers);
        // ORIGINAL_OPTIONS is applied first and the blur options are merged on top of it.
        Glide.with(context).load(glideUrl).apply(ORIGINAL_OPTIONS).apply(requestOptions).transition(new DrawableTransitionOptions().crossFade()).into(imgView);
    }

    /**
     * Load read image.
     *
     * @param context the context
     * @param imgUrl  the img url
     * @param imgView the img view
     * @param source  the source
     */
    public static void loadReadImage(final Context context, final String imgUrl, final ImageView imgView, final Source source) {
        // As in loadImage, a null source would throw here before the try block is entered.
        String imageHeaders = source.getImageHeaders();
        imgView.setTag(imgUrl);
        // Catches exceptions thrown while the request is being built or started, not failures of
        // the load itself, which reach the listener.
        try {
            if (StringUtils.isEmpty(imgUrl)) {
                // The empty-url error image is neither memory- nor disk-cached, so it is always
                // decoded from resources.
                Glide.with(context).load(R.mipmap.comic_load_error).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().apply(ORIGINAL_OPTIONS).into(imgView);
                return;
            }
            // Reader pages use isSaveAndLoad, a separate flag from the isSaveAndLoadForComic
            // checked for covers.
            if (source.isSaveAndLoad()) {
                //先缓存到本地再加载
                saveAndLoad(context, imgUrl, imgView, R.mipmap.comic_loading, R.mipmap.comic_load_error, imageHeaders);
            } else {
                //网络加载图片
                GlideUrl glideUrl = getGlideUrl(imgUrl, imageHeaders);

                Glide.with(context).load(glideUrl)
                        .placeholder(R.mipmap.comic_loading)
                        .error(R.mipmap.comic_load_error)
                        .dontAnimate()
                        .apply(ORIGINAL_OPTIONS)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                //加载失败的时候，给图片加一个点击监听事件，点击的时候重新加载，这里别忘了返回false
                                imgView.setOnClickListener(v -> GlideUtils.loadReadImage(context, imgUrl, imgView, source));
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Logs the url and decoded intrinsic size; returning false leaves
                                // setting the drawable to Glide.
                                LogUtils.dTag("glide===", imgUrl, resource.getIntrinsicWidth(), resource.getIntrinsicHeight(), model, target, dataSource, isFirstResource);
                                //这里别忘了返回false
                                return false;
                            }
                        }).into(imgView);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * 获取自定义headers的Glide图片加载的url
     *
     * @param url     the url
     * @param headers the headers
     * @return the glide url
     */
    public static GlideUrl getGlideUrl(String url, String headers) {
        // The user-agent is always added before the source's headers.
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        builder.addHeader("user-agent", App.userAgent);
        // The headers string is parsed as a JSON list of ImageHeaderBean, each giving one name and
        // value; a list with a single referer entry yields two headers, user-agent and referer.
        if (headers != null) {
            try {
                List<ImageHeaderBean> headersBeans = JSONKit.toList(ImageHeaderBean.class, headers);
                if (!CollectionUtils.isEmpty(headersBeans)) {
                    for (ImageHeaderBean headersBean : headersBeans) {
                        builder.addHeader(headersBean.getName(), headersBean.getValue());
                    }
                }
            } catch (Exception e) {
                // A parse or add error is only logged, and the url is still returned with the
                // headers added so far, at least the user-agent.
                LogUtils.e(e);
            }
        }
        // The GlideUrl's cache key is the url string alone, so the same url requested with
        // different headers shares one Glide cache entry.
        return new GlideUrl(url, builder.build());
    }

    /**
     * This keeps its own file cache under comic_download_cache. Files loaded from it skip Glide's
     * memory and disk caches, because the file already is the cache. The download carries the same
     * headers as getGlideUrl.
     */
    private static void saveAndLoad(Context context, String imgUrl, ImageView imgView, int loadingDrawableResId, int errorDrawableResId, String headers) {
        //缓存目录，用来保存下载的漫画图片
        String cacheFolder = PathUtils.getInternalAppCachePath() + "/comic_download_cache/";
        //文件名使用url加盐后的MD5
        String imgFilePath = cacheFolder + EncryptUtils.encryptMD5ToString(imgUrl + URL_SALT);
        // 判断这个文件是否存在
        boolean fileExists = FileUtils.isFileExists(imgFilePath);
        //获取图片的文件
        File realFile = FileUtils.getFileByPath(imgFilePath);
        // Existence is checked once; on a hit the file is shown directly and no request is made.
        if (fileExists) {
            //本地文件存在，直接加载
            Glide.with(context)
                    .load(realFile)
                    .placeholder(loadingDrawableResId)
                    .error(errorDrawableResId)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .apply(ORIGINAL_OPTIONS).into(imgView);
        } else {
            //本地文件不存在，先显示占位图
            Glide.with(context)
                    .load(loadingDrawableResId)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .apply(ORIGINAL_OPTIONS)
                    .into(imgView);
            // If the cache folder cannot be created, a dialog offers to download the app again or,
            // when the context is an Activity, to close the page; the view keeps the placeholder
            // and nothing is downloaded.
            if (!FileUtils.createOrExistsDir(cacheFolder)) {
                //没有权限的时候，弹出个对话框，让用户重新打开应用，或者卸载app重装
                MessageDialog.show("异常提示", "文件权限异常，你可以通过以下步骤重试：\n1.重启APP\n2.下载最新版APP\n" +
                        "若还是异常，请卸载后重装，下载地址：\nhttps://download.comic-browser.example/app/comic-browser.apk", "去下载", "取消")
                        .setOkButton((baseDialog, v) -> {
                            //打开下载地址
                            Uri uri = Uri.parse("https://download.comic-browser.example/app/comic-browser.apk");
                            ActivityUtils.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            // Returning false from a DialogX button callback lets the dialog
                            // dismiss after the click.
                            return false;
                        }).setCancelButtonClickListener((baseDialog, v) -> {
                            //关闭当前页面
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                            return false;
                        });
                // Stops here so no download is attempted into a folder that does not exist.
                return;
            }
            //下载图片到缓存目录后再加载
            OkHttps.async(imgUrl).addHeader(getGlideUrl(imgUrl, headers).getHeaders()).nextOnIO()
                    .setOnResponse(httpResult -> {
                        // An error status is not saved, so its body never stands in for the image.
                        if (!httpResult.isSuccessful()) {
                            // nextOnIO makes this response callback run on an IO thread, hence the
                            // hop to the UI thread; closing releases the unread body.
                            httpResult.close();
                            ThreadUtils.runOnUiThread(() -> showError(context, imgUrl, imgView, errorDrawableResId));
                            return;
                        }
                        // The body is written straight to the final cache path, which the success
                        // callback then loads and the failure callback removes.
                        httpResult.getBody().toFile(imgFilePath)
                            .setOnSuccess(new OnCallback<File>() {
                                @Override
                                public void on(File file) {
                                    // realFile was taken from imgFilePath, the same path the
                                    // response body is written to, so reloading it now shows the
                                    // downloaded image, unless the view has been given another
                                    // url since (a recycled list item).
                                    if (!imgUrl.equals(imgView.getTag())) {
                                        // A recycled view bound to another url is left alone; the
                                        // file stays cached for the next request of this url.
                                        return;
                                    }
                                    // Glide.with can throw if the context is no longer usable by
                                    // the time the download finishes.
                                    try {
                                        //文件保存成功后，自动完成图片的加载
                                        Glide.with(context)
                                                .load(realFile)
                                                .placeholder(loadingDrawableResId)
                                                .error(errorDrawableResId)
                                                .skipMemoryCache(true)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .dontAnimate()
                                                .apply(ORIGINAL_OPTIONS).into(imgView);
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                }
                            }).setOnFailure(new OnCallback<Download.Failure>() {
                                @Override
                                public void on(Download.Failure failure) {
                                    failure.getException().getStackTrace();
                                    // A partly written file would pass for a cached image later.
                                    FileUtils.delete(imgFilePath);
                                    // The same tag check in showError keeps a late failure from
                                    // overwriting a view that now shows another url.
                                    showError(context, imgUrl, imgView, errorDrawableResId);
                                }
                            }).start();
                    })
                    .setOnException(new OnCallback<IOException>() {
                        @Override
                        public void on(IOException e) {
                            e.getStackTrace();
                            // The request failed before any response, so no file was written and
                            // there is nothing to delete.
                            showError(context, imgUrl, imgView, errorDrawableResId);
                        }
                    }).get();
        }
    }

    /**
     * Shows the error image of a failed saveAndLoad, unless the view has been given another url
     * since.
     */
    private static void showError(Context context, String imgUrl, ImageView imgView, int errorDrawableResId) {
        // imgUrl is never null here because saveAndLoad is only reached with a non-empty url.
        if (!imgUrl.equals(imgView.getTag())) {
            return;
        }
        try {
            // Like the other local loads, the error image bypasses both Glide caches.
            Glide.with(context).load(errorDrawableResId).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().apply(ORIGINAL_OPTIONS).into(imgView);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

}
