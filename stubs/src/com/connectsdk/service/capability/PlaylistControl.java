// Stand-in for Connect SDK (no registry serves it): control of the TV's playlist (no member is called).
package com.connectsdk.service.capability;

public interface PlaylistControl {
}
