package com.biz.sjf.shuijingfangdms.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.biz.sjf.shuijingfangdms.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Puts a picture into an ImageView: the placeholder at once, then the picture once it has been
 * read. A path is an http(s) URL or a local file path; one that cannot be read leaves the
 * placeholder.
 */
public class GlideImageLoader {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public void displayImage(Context context, Object path, ImageView imageView, @DrawableRes int placeholder) {
        imageView.setImageResource(placeholder);
        load(path, imageView::setImageBitmap);
    }

    /**
     * The default avatar, replaced by the picture at url cropped to a circle.
     */
    public void displayCircleImage(Context context, String url, ImageView imageView) {
        imageView.setImageResource(R.drawable.mine_default_avatar);
        load(url, bitmap -> {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            drawable.setCircular(true);
            imageView.setImageDrawable(drawable);
        });
    }

    private void load(Object path, Action1<Bitmap> onLoaded) {
        if (path == null || TextUtils.isEmpty(path.toString())) {
            return;
        }
        String text = path.toString();
        Observable.fromCallable(() -> decode(text))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    if (bitmap != null) {
                        onLoaded.call(bitmap);
                    }
                }, throwable -> {
                });
    }

    private static Bitmap decode(String path) throws Exception {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            try (Response response = CLIENT.newCall(new Request.Builder().url(path).build()).execute()) {
                return response.isSuccessful() && response.body() != null
                        ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
            }
        }
        return BitmapFactory.decodeFile(path);
    }
}
