// Stand-in for the Baidu location SDK (not served): a named place near a fix.
package com.baidu.location;

public class Poi {

    /**
     * Holds only a name, while the SDK's Poi also carries an id and a rank.
     */
    private final String mName;

    Poi(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
