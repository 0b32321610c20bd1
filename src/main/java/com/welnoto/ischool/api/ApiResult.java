package com.welnoto.ischool.api;

import java.io.Serializable;

/**
 * The school server's answer: resultCode 0 is success, otherwise resultMsg says why.
 */
public class ApiResult implements Serializable {
    public int resultCode;
    public String resultMsg;
}
