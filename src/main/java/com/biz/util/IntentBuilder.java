/*
 * Wraps one Intent. The putExtra overloads and setData add to it, and setClass fixes both the
 * target and the context used later. startActivity then launches it and depends on setClass having
 * run, since it starts from the context stored there. startParentActivity takes its own context
 * and replaces any class set earlier while keeping the extras.
 */
package com.biz.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.biz.base.FragmentParentActivity;

import java.io.Serializable;

/**
 * Collects extras, then starts an activity, or a fragment hosted in FragmentParentActivity.
 */
public class IntentBuilder {

    private final Intent intent = new Intent();

    /**
     * Set only by setClass; startActivity launches with it.
     */
    private Context context;

    /**
     * A builder with no target, for startParentActivity, which supplies the class and context
     * itself.
     */
    public static IntentBuilder Builder() {
        return new IntentBuilder();
    }

    public static IntentBuilder Builder(Context context, Class<?> cls) {
        return new IntentBuilder().setClass(context, cls);
    }

    public IntentBuilder putExtra(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putExtra(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putExtra(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putExtra(String key, Parcelable value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder putExtra(String key, Serializable value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder setClass(Context context, Class<?> cls) {
        this.context = context;
        intent.setClass(context, cls);
        return this;
    }

    public IntentBuilder setData(Uri uri) {
        intent.setData(uri);
        return this;
    }

    /**
     * Starts the activity given to setClass.
     */
    public void startActivity() {
        start(context);
    }

    /**
     * Shows the fragment in FragmentParentActivity; the fragment class travels as "KEY_FRAGMENT".
     */
    public void startParentActivity(Context context, Class<? extends Fragment> fragment) {
        intent.setClass(context, FragmentParentActivity.class);
        // The Class object goes in through the Serializable overload of putExtra.
        intent.putExtra(FragmentParentActivity.KEY_FRAGMENT, fragment);
        start(context);
    }

    private void start(Context context) {
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start one. The flag
        // stays on the intent if the builder is started again.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
