/*
 * Pairs a list of dealers with a list of product types.
 */
package com.biz.sjf.shuijingfangdms.entity;

import java.util.List;

public class DealerMainEntity {

    public List<DealerEntity> list;
    public List<ProductTypeEntity> types;
}
