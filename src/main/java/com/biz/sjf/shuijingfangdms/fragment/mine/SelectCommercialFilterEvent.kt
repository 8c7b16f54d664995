/*
 * Empty event class that the filter fragment posts on the default EventBus after applying or
 * resetting its filters.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine

class SelectCommercialFilterEvent
