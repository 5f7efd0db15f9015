/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.security;

import java.io.Serializable;

/**
 * The signed-in user, as Shiro's principal.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    protected final String id;
    protected final String name;

    public UserInfo(String id, String name) {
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
    public String toString() {
        return id;
    }
}
