package com.welnoto.ischool.model;

public class LoginUser extends User {
    public String token;
}
