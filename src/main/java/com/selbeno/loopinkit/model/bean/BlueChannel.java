/*
 * Holds one channel code string, read and written through its getter and setter.
 */
package com.selbeno.loopinkit.model.bean;

public class BlueChannel {
    private String channel_code;

    public String getChannel_code() {
        return channel_code;
    }

    public void setChannel_code(String channel_code) {
        this.channel_code = channel_code;
    }
}
