/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.security;

import com.syrolix.appbase.core.AppConfig;
import com.syrolix.appbase.core.ComponentBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Locks out a user after too many tries without a successful login, and judges password
 * strength.
 */
public class LoginValidator extends ComponentBase {
    protected int maxTries = 5;
    protected long lockoutSeconds = 600;
    protected int minLength = 8;

    /** Per user id: tries since the last successful login, and the time of the last one */
    protected final Map<String, long[]> tries = new ConcurrentHashMap<>();

    /**
     * Return the configured validator, or null if none is configured.
     */
    public static LoginValidator getValidator() {
        return AppConfig.getApp() == null ? null : AppConfig.getApp().getA(LoginValidator.class);
    }

    public void setMaxTries(int maxTries) {
        this.maxTries = maxTries;
    }

    public void setLockoutSeconds(long lockoutSeconds) {
        this.lockoutSeconds = lockoutSeconds;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    /**
     * Count a login try; false while the user is locked out.
     */
    public synchronized boolean tryAllowed(String id) {
        long now = System.currentTimeMillis();
        long[] t = tries.computeIfAbsent( String.valueOf(id), k -> new long[2] );
        if (t[0] >= maxTries) {
            if (now < t[1] + lockoutSeconds * 1000) {
                return false;
            }
            t[0] = 0;
        }
        t[0]++;
        t[1] = now;
        return true;
    }

    /**
     * Clear the count of tries after a successful login.
     */
    public void successfulLogin(String id) {
        tries.remove( String.valueOf(id) );
    }

    /**
     * True for a password of the minimum length using three of the four character groups.
     */
    public boolean isAcceptablePassword(String password) {
        String[] groups = {".*[a-z].*", ".*[A-Z].*", ".*[0-9].*", ".*[^a-zA-Z0-9].*"};
        int used = 0;
        for (String group : groups) {
            if (password.matches(group)) used++;
        }
        return password.length() >= minLength && used >= 3;
    }
}
