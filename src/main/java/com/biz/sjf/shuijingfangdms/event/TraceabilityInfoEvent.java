/*
 * Wraps one TraceabilityInfoEntity given at construction. The getter hands back that same
 * reference, so receivers see any later changes made to it.
 */
package com.biz.sjf.shuijingfangdms.event;

import com.biz.sjf.shuijingfangdms.entity.TraceabilityInfoEntity;

//溯源信息修改事件
public class TraceabilityInfoEvent {

    private TraceabilityInfoEntity traceabilityInfoEntity;

    public TraceabilityInfoEvent(TraceabilityInfoEntity traceabilityInfoEntity) {
        this.traceabilityInfoEntity = traceabilityInfoEntity;
    }

    public TraceabilityInfoEntity getTraceabilityInfoEntity() {
        return traceabilityInfoEntity;
    }
}
