/*
 * Marks a message read: read(id) submits MessageModel.read and posts true to readData on success;
 * a failure goes to the base error channel.
 */
package com.biz.sjf.shuijingfangdms.fragment.message;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.sjf.shuijingfangdms.model.MessageModel;

public class MessageTipsDialogViewModel extends BaseViewModel {

    public MutableLiveData<Boolean> readData = new MutableLiveData<>();

    public void read(String id) {
        submitRequest(MessageModel.read(id), result -> {
            if (result.isOk()) {
                readData.postValue(true);
            } else {
                sendError(result);
            }
        });
    }
}
