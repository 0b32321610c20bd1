// Stand-in for MiPush's MiPushCommandMessage (not served): a command's result, e.g. the reg id.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private final List<String> commandArguments;
    private final long resultCode;

    public MiPushCommandMessage(List<String> commandArguments, long resultCode) {
        this.commandArguments = commandArguments;
        this.resultCode = resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
