/*
 * Loads one day's messages: messageNow picks one of two MessageModel requests according to
 * isFistOen. It posts the payload to messageNowData on success or passes the failed result to the
 * base error channel. isFistOen is read at call time, so it must be set before the first call.
 */
package com.biz.sjf.shuijingfangdms.fragment.message;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.sjf.shuijingfangdms.entity.MessageNowEntity;
import com.biz.sjf.shuijingfangdms.model.MessageModel;

public class MessageNowViewModel extends BaseViewModel {


    public MutableLiveData<MessageNowEntity> messageNowData = new MutableLiveData<>();

    /**
     * Set by the fragment from its Intent before its first search.
     */
    public boolean  isFistOen = false;
    public void messageNow(String dateTime,String nextOrLast) {
        if(isFistOen) {
            submitRequest(MessageModel.messageNowFistOne(dateTime, nextOrLast),
                result -> {
                    if (result.isOk()) {
                        // postValue lets the result be delivered from a background thread.
                        messageNowData.postValue(result.data);
                    } else {
                        sendError(result);
                    }
                });
        }else{
            submitRequest(MessageModel.messageNowClick(dateTime, nextOrLast),
                result -> {
                    if (result.isOk()) {
                        messageNowData.postValue(result.data);
                    } else {
                        sendError(result);
                    }
                });

        }
    }

}
