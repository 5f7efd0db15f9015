/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.security;

import com.syrolix.util.EpiException;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * Sign-in and password management for the current subject.
 */
public class Login {

    /**
     * Sign the current subject in; false on bad credentials.
     */
    public static boolean passwordLogin(String id, String password, boolean rememberMe) {
        try {
            SecurityUtils.getSubject().login( new UsernamePasswordToken(id, password, rememberMe) );
            return true;
        } catch (AuthenticationException e) {
            return false;
        }
    }

    /**
     * Change the signed-in user's password, given its current one.
     */
    public static void setPassword(AppRealm realm, String currentPassword, String newPassword) {
        UserInfo user = (UserInfo) SecurityUtils.getSubject().getPrincipal();
        if (user == null || !realm.getUserStore().checkPassword(user.getId(), currentPassword)) {
            throw new EpiException("Current password does not match");
        }
        realm.getUserStore().setPassword( user.getId(), newPassword );
    }

    /**
     * Register a new user; an existing id is refused.
     */
    public static void registerUser(AppRealm realm, String id, String password, String name) {
        realm.getUserStore().register( id, password, name );
    }

    /**
     * Set the password of a registered user; an unknown id is refused.
     */
    public static void resetPassword(AppRealm realm, String id, String password) {
        realm.getUserStore().setPassword( id, password );
    }
}
