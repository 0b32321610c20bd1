/*
 * Lists the functions a web-view screen exposes to ischool function uris; ISchoolParser.execute
 * calls them with the uri's cmdSeq and value and passes its callback along, except to close, which
 * gets none.
 */
package com.welnoto.ischool.scheme;

import com.welnoto.ischool.common.IAsyncComplete;

/**
 * What a screen holding the school's web pages does for them.
 */
public interface IWebViewContainer {
    void setTitleBarVisible(String cmdSeq, Boolean isVisible, IAsyncComplete<FunctionResult> callback);

    void setTitleBarVisibleV2(String cmdSeq, Boolean isVisible, IAsyncComplete<FunctionResult> callback);

    void setTitleBarText(String cmdSeq, String title, IAsyncComplete<FunctionResult> callback);

    void close(String cmdSeq);

    void playLiveVideo(String cmdSeq, String uri, IAsyncComplete<FunctionResult> callback);

    void playVOB(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback);
}
