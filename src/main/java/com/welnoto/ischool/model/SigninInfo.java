package com.welnoto.ischool.model;

/**
 * A sign-in record of the circle; the honor screens receive none.
 */
public class SigninInfo {
}
