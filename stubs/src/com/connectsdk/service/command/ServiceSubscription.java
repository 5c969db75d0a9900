// Stand-in for Connect SDK (no registry serves it): a listener that gets the TV's updates until unsubscribed.
package com.connectsdk.service.command;

public interface ServiceSubscription<T> {
    void unsubscribe();
}
