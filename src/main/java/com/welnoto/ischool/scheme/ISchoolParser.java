/*
 * Splits an ischool uri into a command name, taken from its last path segment, and its query
 * parameters, wrapped in a CommandArgument. SchemeParserManager uses parse alone for page uris.
 * execute parses a function uri and dispatches it by name to the IWebViewContainer given through
 * setFunctionImpl, so that container has to be set before execute runs. Unknown names answer the
 * callback with code 404.
 */
package com.welnoto.ischool.scheme;

import android.net.Uri;

import com.welnoto.ischool.common.IAsyncComplete;

/**
 * Reads an app uri into its command name and arguments, and runs function uris on the web view
 * container given as the function implementation.
 */
public class ISchoolParser {
    private IWebViewContainer functionImpl;

    public static class Factory {
        public static ISchoolParser newInstance() {
            return new ISchoolParser();
        }
    }

    public static class Action {
        public String commandName;
        public CommandArgument commandArgs;
    }

    public void setFunctionImpl(IWebViewContainer functionImpl) {
        this.functionImpl = functionImpl;
    }

    public Action parse(String uri) {
        Uri parsed = Uri.parse(uri);
        Action action = new Action();
        action.commandName = parsed.getLastPathSegment();
        action.commandArgs = new CommandArgument();
        for (String key : parsed.getQueryParameterNames()) {
            // getQueryParameter returns the decoded first value, so a repeated key keeps only its
            // first occurrence.
            action.commandArgs.args.put(key, parsed.getQueryParameter(key));
        }
        return action;
    }

    /**
     * Runs a function uri; the result of a function that has one goes to the callback.
     */
    public void execute(String uri, IAsyncComplete<FunctionResult> callback) {
        Action action = parse(uri);
        // A missing cmdSeq becomes the empty string, while a missing value stays null.
        String seq = action.commandArgs.getArg("cmdSeq", "");
        String value = action.commandArgs.getArg("value", null);
        switch (action.commandName) {
            case "setTitleBarVisible":
                // Boolean.valueOf gives true only for the text true, ignoring case; null or any
                // other text gives false.
                functionImpl.setTitleBarVisible(seq, Boolean.valueOf(value), callback);
                break;
            case "setTitleBarVisibleV2":
                functionImpl.setTitleBarVisibleV2(seq, Boolean.valueOf(value), callback);
                break;
            case "setTitleBarText":
                functionImpl.setTitleBarText(seq, value, callback);
                break;
            case "close":
                // close takes no callback, so the caller hears nothing back from it.
                functionImpl.close(seq);
                break;
            case "playLiveVideo":
                functionImpl.playLiveVideo(seq, value, callback);
                break;
            case "playVOB":
                functionImpl.playVOB(seq, value, callback);
                break;
            default:
                if (callback != null) {
                    callback.onComplete(new FunctionResult(404, "unknown function " + action.commandName));
                }
        }
    }

    public void execute(String uri) {
        execute(uri, null);
    }
}
