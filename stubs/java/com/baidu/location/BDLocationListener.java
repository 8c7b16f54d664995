// Stand-in for the Baidu location SDK (not served): receives each fix from a LocationClient.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
