// Stand-in for the RxPermissions 0.9 library (RxJava 1, not served): the answer for one permission.
package com.tbruyelle.rxpermissions;

public class Permission {

    public final boolean granted;

    Permission(boolean granted) {
        this.granted = granted;
    }
}
