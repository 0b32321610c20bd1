/*
 * Holds a control packet as a key/value map plus a subtype label that the decoder sets from the
 * keys it finds. It serialises itself to the header-plus-body string that SXIMEncoder writes.
 */
package com.welnoto.ischool.im.core.model;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class CtrlPacket extends PacketHeader {
    public final static String CTRL_TYPE_HANDSHAKED = "CTRL_TYPE_HANDSHAKED";
    public final static String CTRL_TYPE_AUTHED = "CTRL_TYPE_AUTHED";

    /**
     * Subtype label, kept apart from the header's type byte, so getType still returns the protocol
     * type.
     */
    private String mType;
    private HashMap<String, String> mIniData = new HashMap<String, String>();

    public String getCTRLType() {
        return mType;
    }

    public void setCTRLType(String type) {
        mType = type;
    }

    /**
     * Returns the value previously stored for the key, or null. A later duplicate replaces an
     * earlier one, as when the decoder meets a key twice.
     */
    public String put(String key, String value) {
        return mIniData.put(key, value);
    }

    public String get(String key) {
        return mIniData.get(key);
    }

    public void clear() {
        mIniData.clear();
    }

    public boolean containsKey(String key) {
        return mIniData.containsKey(key);
    }

    /**
     * Rebuilds the header on each call: length is the body's UTF-8 bytes plus 4 header bytes, e.g.
     * "a=1\n" gives 8; flag 0 and type control. Line order follows HashMap iteration.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        Iterator<Entry<String, String>> entries = mIniData.entrySet().iterator();
        while (entries.hasNext()) {
            Entry<String, String> entry = entries.next();
            String key = entry.getKey();
            String value = entry.getValue();
            buffer.append(key).append("=").append(value).append("\n");
        }

        String body = buffer.toString();
        // Calling toString overwrites the length, flag and type stored on this object. The version
        // is kept, so with the default version the flags byte becomes 0x01.
        setLength((short) (body.getBytes(StandardCharsets.UTF_8).length + 4));
        setFlag((byte) 0);
        setType(PACKET_TYPE_CTRL);

        return super.toString() + body;
    }
}
