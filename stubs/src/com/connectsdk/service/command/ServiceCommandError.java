// Stand-in for Connect SDK (no registry serves it): a command that the TV refused or could not carry out.
package com.connectsdk.service.command;

public class ServiceCommandError extends Error {
    public ServiceCommandError(String message) {
        super(message);
    }
}
