package com.welnoto.ischool.mvp.module.andedu_home;

/**
 * What the home screen offers its tabs: the class chosen, and going back to the first tab.
 */
public interface HostController {
    long getCurrentGroupId();

    void backHome();
}
