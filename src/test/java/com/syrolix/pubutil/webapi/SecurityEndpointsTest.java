/*
 * Drives the /system/security/ endpoints of the running app. The admin registers a user, changes
 * that user's permissions, resets the password and removes the user, while the user changes their
 * own password and logs out. Every step is checked by the path in the Location header, where error
 * text arrives form-encoded in the query. Further tests cover lockout after failed logins, how
 * redirectURL is handled, validation errors and the refusal page.
 */
package com.syrolix.pubutil.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpClient;

import org.junit.Test;

/**
 * Sign-in, users and permissions through the running app.
 */
public class SecurityEndpointsTest extends WebAppFixture {
    static final String S = "/system/security/";

    /**
     * location gives an empty string when there is no redirect, so an empty result means the
     * publish was allowed and a /ui/error path means it was refused.
     */
    private String publishAs(HttpClient c) throws Exception {
        return location(post(c, "/api/publishAS", "bw", "1"));
    }

    @Test
    public void adminManagesUsersAndPermissions() throws Exception {
        assertEquals("/ui/index", login(client, "admin", ADMIN_PASSWORD));
        assertEquals("/ui/index", location(post(client, S + "registerUser", "userid", "carol", "name", "Carol", "password", "Carol-Pa55", "password2", "Carol-Pa55")));

        HttpClient carol = newClient();
        assertEquals("/ui/index", login(carol, "carol", "Carol-Pa55"));
        // A newly registered user is expected to be able to publish at once, and the Publish:*
        // removed next is what allows it.
        assertEquals("", publishAs(carol));
        assertEquals("/ui/index", location(post(client, S + "removePermission", "userid", "carol", "permission", "Publish:*", "return", "/ui/index")));
        // The refusal message names both the action Publish and the target as.
        assertEquals("/ui/error?message=You+do+not+have+permission+to+Publish+on+as", publishAs(carol));
        // Here the permission is granted as separate action and target fields, which is narrower
        // than the Publish:* just removed.
        assertEquals("/ui/index", location(post(client, S + "grantPermission", "userid", "carol", "action", "Publish", "target", "as", "return", "/ui/index")));
        assertEquals("", publishAs(carol));

        assertEquals("/ui/index", location(post(carol, S + "setpassword", "currentPassword", "Carol-Pa55", "newPassword", "Carol-Pa66", "newPassword2", "Carol-Pa66")));
        assertEquals("/ui/index", location(post(carol, S + "logout")));
        // After logout this client's session has no signed-in user, so publishing is refused
        // again.
        assertEquals("/ui/error?message=You+do+not+have+permission+to+Publish+on+as", publishAs(carol));
        assertEquals("/ui/index", login(carol, "carol", "Carol-Pa66"));

        // The return field chooses where the redirect goes, here /ui/users.
        assertEquals("/ui/users", location(post(client, S + "resetPassword", "userid", "carol", "password", "Carol-Pa77", "return", "/ui/users")));
        assertEquals("/ui/index", login(newClient(), "carol", "Carol-Pa77"));
        assertEquals("/ui/index", location(post(client, S + "removeUser", "userid", "carol", "return", "/ui/index")));
        // Once removed, a user gets the same message as one whose credentials are wrong.
        assertEquals("/ui/login-page?error=Login+credentials+failed", login(newClient(), "carol", "Carol-Pa77"));
    }

    @Test
    public void loginRefusalsAndRedirects() throws Exception {
        // Each try uses a fresh client, so no session is shared between tries.
        for (int i = 0; i < 5; i++) {
            assertEquals("/ui/login-page?error=Login+credentials+failed", login(newClient(), "mallory", "guess" + i));
        }
        // The sixth try is locked even from another client, so the count is kept per user id and
        // not per session.
        assertEquals("/ui/login-page?error=Login+locked,+please+retry+later", login(client, "mallory", "guess"));
        // A redirectURL on another host is not followed, and the admin lands on /ui/index. The
        // local path on the next line is kept.
        assertEquals("/ui/index", location(post(client, S + "login", "userid", "admin", "password", ADMIN_PASSWORD, "redirectURL", "http://elsewhere.example/ui/x")));
        assertEquals("/ui/change-password", location(post(newClient(), S + "login", "userid", "admin", "password", ADMIN_PASSWORD, "redirectURL", "/ui/change-password")));
    }

    @Test
    public void passwordAndRegistrationErrors() throws Exception {
        login(client, "admin", ADMIN_PASSWORD);
        assertEquals("/ui/change-password?error=The+two+copies+of+the+new+password+were+not+the+same",
                location(post(client, S + "setpassword", "currentPassword", ADMIN_PASSWORD, "newPassword", "Abcdef-12", "newPassword2", "Abcdef-13")));
        // abcdefgh uses only one kind of character. The message goes on past this prefix, so only
        // its start is compared.
        assertTrue(location(post(client, S + "setpassword", "currentPassword", ADMIN_PASSWORD, "newPassword", "abcdefgh", "newPassword2", "abcdefgh"))
                .startsWith("/ui/change-password?error=Password+not+sufficiently+complex"));
        assertEquals("/ui/change-password?error=Password+change+failed,+check+the+current+password",
                location(post(client, S + "setpassword", "currentPassword", "wrong", "newPassword", "Abcdef-12", "newPassword2", "Abcdef-12")));

        // The failed registration sends userid and name back in the query, but not the passwords.
        assertEquals("/ui/register-user?error=The+two+copies+of+the+password+did+not+match&userid=dan&name=Dan+D",
                location(post(client, S + "registerUser", "userid", "dan", "name", "Dan D", "password", "Dan-Pa55", "password2", "Dan-Pa56")));
        assertTrue(location(post(client, S + "registerUser", "userid", "dan", "name", "Dan D", "password", "short", "password2", "short"))
                .startsWith("/ui/register-user?error=Password+not+sufficiently+complex"));
        assertEquals("/ui/register-user?error=User+admin+is+already+registered&userid=admin&name=Again",
                location(post(client, S + "registerUser", "userid", "admin", "name", "Again", "password", "Admin-Pa99", "password2", "Admin-Pa99")));
        // Action names are case-sensitive: publish is refused, while Publish was accepted in the
        // earlier test.
        assertEquals("/ui/index?error=publish+is+not+a+valid+action",
                location(post(client, S + "grantPermission", "userid", "admin", "action", "publish", "target", "as", "return", "/ui/index")));
    }

    @Test
    public void refusalPageNamesThePermission() throws Exception {
        // This client is not signed in, and removing a user needs the Admin permission.
        String refused = location(post(client, S + "removeUser", "userid", "admin", "return", "/ui/index"));
        assertEquals("/ui/error?message=You+do+not+have+permission+to+Admin", refused);
        assertTrue(get(client, refused).body().contains("You do not have permission to Admin"));
        // A refusal does not stop the same client from logging in afterwards.
        assertEquals("/ui/index", login(client, "admin", ADMIN_PASSWORD));
    }
}
