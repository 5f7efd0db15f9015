package com.syrolix.pubutil.security;

/**
 * Defines a standard set of permissions in the Publisher app.
 * These support the security policy for each publisher.
 */
public enum PubutilAction {
    /**
     * Enum names are used as the first segment of permission strings, e.g. Publish:as.
     */
    Admin,      // Ability to change users, permissions, configuration
    Publish     // Ability to perform publishing actions for each type
    ;
}
