package com.welnoto.ischool.model;

/**
 * The logged-in user, with the session token the school server gave.
 */
public class LoginUser extends User {
    public String token;
    public String password;
    public String privacyVersion;
    public boolean smsNotify;
}
