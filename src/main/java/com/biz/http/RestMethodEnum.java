package com.biz.http;

/**
 * METHOD
 * method enum
 */
public enum RestMethodEnum {

    /**
     * POST
     */
    POST,

    /**
     * GET
     */
    GET,

    /**
     * POST FORM
     */
    POST_FORM
}
