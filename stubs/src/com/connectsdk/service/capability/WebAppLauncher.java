// Stand-in for Connect SDK (no registry serves it): web apps on the TV; the stand-in TVs have none.
package com.connectsdk.service.capability;

public interface WebAppLauncher {
}
