/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.security;

/**
 * Thrown when the current user lacks a permission.
 */
public class SecurityViolationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    protected final String permission;
    protected final UserInfo user;

    public SecurityViolationException(String permission, UserInfo user) {
        super("Permission refused: " + permission);
        this.permission = permission;
        this.user = user;
    }

    public String getPermission() {
        return permission;
    }

    public UserInfo getUser() {
        return user;
    }
}
