/*
 * Holds a fixed report URL and a changeable base service URL in one lazily created shared
 * instance.
 */
package com.biz.sjf.shuijingfangdms.config;

public class UrlConfig {

   private static UrlConfig instance;

   private String powerBiUrl="https://report.example/";

   private String baseDefaultUrl="https://dms.example/dms-app/";

    /**
     * Every getInstance caller shares this one object, so a new base URL is seen by all of them.
     */
    public void setBaseDefaultUrl(String baseDefaultUrl){
        this.baseDefaultUrl = baseDefaultUrl;
    }

    public String getBaseDefaultUrl(){
        return this.baseDefaultUrl;
    }

    public String getPowerBiUrl(){
        return this.powerBiUrl;
    }


   /**
    * Creates the instance on the first call; because the method is synchronized, concurrent first
    * calls still build only one object.
    */
   public static synchronized UrlConfig getInstance() {
        if (instance == null) {
            synchronized (UrlConfig.class) {
                if (instance == null) {
                        instance = new UrlConfig();
                }
            }
        }
        return instance;
    }
}
