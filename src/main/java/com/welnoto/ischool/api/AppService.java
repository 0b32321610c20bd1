package com.welnoto.ischool.api;

import com.welnoto.ischool.model.LoginUser;

public class AppService {
    private static final AppService INSTANCE = new AppService();

    private LoginUser mCurrentUser;

    public static AppService getInstance() {
        return INSTANCE;
    }

    public LoginUser getCurrentUser() {
        return mCurrentUser;
    }
}
