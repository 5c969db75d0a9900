// Stand-in for Connect SDK (no registry serves it): a TV channel, named by its number.
package com.connectsdk.core;

public class ChannelInfo {
    private final String number;
    private final String name;

    public ChannelInfo(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChannelInfo && number.equals(((ChannelInfo) o).number);
    }

    @Override
    public int hashCode() {
        return number.hashCode();
    }
}
