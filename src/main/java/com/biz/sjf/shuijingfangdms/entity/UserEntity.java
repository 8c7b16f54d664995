/*
 * The session user, kept in the preferences as JSON. token, objType and adAccount have setters so
 * the stored copy can be updated, while the other identity fields are read-only.
 */
package com.biz.sjf.shuijingfangdms.entity;

/**
 * The logged-in user. objType is the user kind (Config.OBJ_TYPE_SD 1, T1 2, T2 3, XS 4). The
 * whole object is kept as JSON in the preferences, so the field names are the JSON names.
 */
public class UserEntity {

    private String token;
    /**
     * An int, so an absent type reads as 0, which matches none of the four kinds 1 to 4.
     */
    private int objType;
    private String adAccount;
    private String objCode;
    private String name;
    private String objName;
    private String uniqueMark;
    private String id;
    private String phone;

    public String getToken() {
        return token;
    }

    /**
     * Changes only this object; the stored JSON changes only when the object is written back.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public String getAdAccount() {
        return adAccount;
    }

    public void setAdAccount(String adAccount) {
        this.adAccount = adAccount;
    }

    public String getObjCode() {
        return objCode;
    }

    public String getName() {
        return name;
    }

    public String getObjName() {
        return objName;
    }

    public String getUniqueMark() {
        return uniqueMark;
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }
}
