/*
 * Keeps the dealer filter values (type, status, keyword) and runs paged dealer list requests. On
 * success it posts the dealer list, and on page 1 it also rebuilds the category types list and
 * posts it when non-empty. On failure it passes the response to sendError.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.sjf.shuijingfangdms.entity.DealerEntity;
import com.biz.sjf.shuijingfangdms.entity.ProductTypeEntity;
import com.biz.sjf.shuijingfangdms.model.TaskModel;
import com.biz.util.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectCommercialTenantViewModel extends BaseViewModel {
    public MutableLiveData<ArrayList<ProductTypeEntity>> typesLiveData = new MutableLiveData<>();
    public String type , status , keyword;
    private MutableLiveData<List<DealerEntity>> dealers = new MutableLiveData<>();
    public MutableLiveData<List<DealerEntity>> getDealers(){return dealers;}
    public ArrayList<ProductTypeEntity> types;
    public void getDealerList(HashMap<String, Object> map,int pageNum){
        // Only a page-1 request empties the types list, so a new filter refills it; later pages
        // leave it as it is.
        if (pageNum == 1){
            if (types != null) {
                types.clear();
            }
        }
        submitRequest(TaskModel.getDealerList(map),json ->{
            if (json.isOk()){
                if (pageNum == 1) {
                    if (types == null) {
                        types = Lists.newArrayList();
                    }
                    // Types are posted only when the reply has at least one; an empty types reply
                    // on page 1 leaves the list empty and posts nothing to typesLiveData.
                    if (json.data.types != null && json.data.types.size() > 0) {
                        types.addAll(json.data.types);
                        typesLiveData.postValue(types);
                    }
                }
                // The page's dealers, possibly empty or null, go to the fragment's handleCallback.
                dealers.postValue(json.data.list);
            }else {
                sendError(json);
            }
        });
    }
}
