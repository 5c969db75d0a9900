// Stand-in for Connect SDK (no registry serves it): an app on the TV, named by its id.
package com.connectsdk.core;

public class AppInfo {
    private final String id;
    private final String name;

    public AppInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppInfo && id.equals(((AppInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
