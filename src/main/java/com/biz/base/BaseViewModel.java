/*
 * ViewModel that runs Rx requests on the io scheduler, delivers results on the main thread and
 * keeps every subscription so onCleared can cancel them. Failures become ResponseJson values in
 * errorLiveData, posted through sendError; screens read them via observeError, which skips the
 * value already stored. isTokenLose sends the user to a login screen from the application context.
 */
package com.biz.base;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.StringRes;

import com.biz.application.BaseApplication;
import com.biz.http.BaseRequest;
import com.biz.http.ResponseJson;
import com.biz.util.ActivityStackManager;
import com.biz.util.LogUtil;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Runs requests for a screen and reports failures through getErrorLiveData().
 */
public class BaseViewModel extends ViewModel {

    /**
     * Holds only the latest error; a new one replaces it.
     */
    private final MutableLiveData<ResponseJson<?>> errorLiveData = new MutableLiveData<>();

    /**
     * Cleared in onCleared, so pending requests stop calling back after the screen's model is
     * gone.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public BaseViewModel() {
    }

    /**
     * Subscribes on the io scheduler and delivers every response, ok or not, to onNext on the
     * main thread. A failed request is reported with sendError.
     */
    protected <R> void submitRequest(Observable<R> observable, Action1<R> onNext) {
        // Every subscription is added here, so onCleared can cancel it.
        subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, throwable -> {
                    LogUtil.print(String.valueOf(throwable));
                    // The throwable is turned into a fixed user message; only that msg is sent,
                    // with no code or url.
                    sendError(errorMessage(throwable));
                }));
    }

    /**
     * Errors carry code, msg and url (the download link of a new version).
     */
    public LiveData<ResponseJson<?>> getErrorLiveData() {
        return errorLiveData;
    }

    protected void sendError(ResponseJson<?> json) {
        if (json == null) {
            return;
        }
        // LiveData allows setValue only on the main thread; other threads must use postValue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            errorLiveData.setValue(json);
        } else {
            // postValue hands the value over later; several posts before it runs leave only the
            // last one seen.
            errorLiveData.postValue(json);
        }
    }

    protected void sendError(String msg) {
        // Only msg is set, so the code is null and never matches the new-version code.
        ResponseJson<Object> json = new ResponseJson<>();
        json.msg = msg;
        sendError(json);
    }

    protected void sendError(@StringRes int resId) {
        sendError(getString(resId));
    }

    protected String getString(@StringRes int resId) {
        // Needs the application to be created; the static context is null before that.
        return BaseApplication.getAppContext().getString(resId);
    }

    /**
     * Sends the user to the login screen with the server's message under "KEY_PARAMS5" and
     * closes every other screen.
     */
    protected void isTokenLose(ResponseJson<?> json, Class<? extends Activity> loginActivity) {
        Context context = BaseApplication.getAppContext();
        Intent intent = new Intent(context, loginActivity);
        intent.putExtra("KEY_PARAMS5", json == null ? null : json.msg);
        // NEW_TASK is required when starting from the application context; CLEAR_TASK drops the
        // old task's screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // Runs after the login screen is started.
        ActivityStackManager.finish();
    }

    /**
     * Hands each error posted after this call to onError once. The value already held when the
     * observer is added is an old error and is skipped, so screens sharing this view model do not
     * show it again.
     */
    void observeError(LifecycleOwner owner, Action1<ResponseJson<?>> onError) {
        // Held in a one-element array so the lambda can update it; compared by identity, not
        // equals.
        final Object[] last = {errorLiveData.getValue()};
        errorLiveData.observe(owner, json -> {
            // Skips null and the same object seen before, including the one stored when observing
            // began, which LiveData hands to a new observer at once.
            if (json != null && json != last[0]) {
                last[0] = json;
                onError.call(json);
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Unsubscribes every request, so no callback runs on a cleared model.
        subscriptions.clear();
    }

    private static String errorMessage(Throwable throwable) {
        // Order matters: SocketTimeoutException, ConnectException and UnknownHostException are
        // IOExceptions, so they are checked before the general IOException branch.
        if (throwable instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
            return "网络连接失败，请检查网络设置";
        }
        // Puts the HTTP status in the message: code 500 gives the server-error text ending with
        // (500).
        if (throwable instanceof BaseRequest.HttpStatusException) {
            return "服务器异常（" + ((BaseRequest.HttpStatusException) throwable).code + "）";
        }
        if (throwable instanceof JsonParseException) {
            return "数据解析失败";
        }
        if (throwable instanceof IOException) {
            return "网络异常，请稍后重试";
        }
        return "请求失败，请稍后重试";
    }
}
