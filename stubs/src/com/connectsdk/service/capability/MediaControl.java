// Stand-in for Connect SDK (no registry serves it): control of the media that plays on the TV.
package com.connectsdk.service.capability;

public interface MediaControl {
    /**
     * One entry only; the library lists every media control capability.
     */
    String[] Capabilities = {"MediaControl.Play"};
}
