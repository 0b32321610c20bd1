package com.welnoto.ischool.scheme;

/**
 * The answer of a web view function: code 0 is success.
 */
public class FunctionResult {
    public int code;
    public String msg;

    public FunctionResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public FunctionResult(int code) {
        this(code, "");
    }
}
