/*
 * Serves the form POSTs under system/security for login, logout, password changes and admin user
 * management, answering with redirects built by EndpointBase. Login and password checks go through
 * the optional LoginValidator and the Login helpers. The admin operations first demand Admin
 * permission and then act on the AppRealm user store. A refused permission throws
 * SecurityViolationException out of checkAllowed, while other failures mostly become an error
 * query parameter on the redirect target.
 */
package com.syrolix.pubutil.webapi;

import com.syrolix.appbase.security.AppRealm;
import com.syrolix.appbase.security.Login;
import com.syrolix.appbase.security.LoginValidator;
import com.syrolix.pubutil.security.PubutilAction;
import com.syrolix.util.EpiException;
import com.syrolix.util.NameUtils;

import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * API endpoints for logging in/out and user profile management.
 */
@Path("system/security")
public class SecurityEndpoints extends EndpointBase {
    static final Logger log = LoggerFactory.getLogger(SecurityEndpoints.class);

    @Path("login")
    @POST
    public Response login (
            @FormParam("userid")        String userid,
            @FormParam("password")      String password,
            @FormParam("rememberMe")    boolean rememberMe,
            @FormParam("redirectURL")   String redirectURL ) {

        LoginValidator validator = LoginValidator.getValidator();
        // A refused attempt is turned back before the password is checked at all, and with no
        // validator configured, attempts are never limited here.
        if (validator != null && !validator.tryAllowed(userid)) {
            log.warn("Too many login attempts for " + userid + ", locking account");
            return redirectToView("login-page?error=Login+locked,+please+retry+later");
        }
        if (Login.passwordLogin(userid, password, rememberMe )) {
            log.info("User " + userid + " logged in");
            // Only successful logins are reported back; failed ones reach the validator solely
            // through tryAllowed above.
            if (validator != null) {
                validator.successfulLogin(userid);
            }
            // A missing or non-local redirectURL falls back to the index view, so the login form
            // never redirects to another host.
            if (!isLocalURL(redirectURL)) {
                return redirectToView("index");
            }
            return redirectTo(redirectURL);
        } else {
            return redirectToView("login-page?error=Login+credentials+failed");
        }
    }

    /**
     * Treats a URL as local when it has neither scheme nor authority, such as "/ui/index", or when
     * it is http or https with a host equal to the request's server name, ignoring case.
     * "//other.example/x" has an authority but no scheme, so it gives false, as do "mailto:x" and
     * any string that fails to parse.
     */
    private boolean isLocalURL(String url) {
        if (url == null) return false;
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return true;
            }
            String scheme = uri.getScheme();
            String host = uri.getHost();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && host != null && request != null
                    && host.equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    @Path("logout")
    @POST
    public Response logout() {
        Subject subject = SecurityUtils.getSubject();
        // Logged before logout, which clears the subject's principal.
        log.info("User " + subject.getPrincipal() + " logged out");
        subject.logout();
        return redirectToView("index");
    }

    @Path("setpassword")
    @POST
    public Response setPassword (
            @FormParam("currentPassword")   String currentPassword,
            @FormParam("newPassword")       String newPassword,
            @FormParam("newPassword2")      String newPassword2) {

        // The two copies are compared before complexity is checked, so a mismatch is reported
        // first.
        if (! newPassword.equals(newPassword2)) {
            return redirectToView("change-password?error=The+two+copies+of+the+new+password+were+not+the+same");
        }
        LoginValidator validator = LoginValidator.getValidator();
        if (validator != null && ! validator.isAcceptablePassword(newPassword) ) {
            return redirectToView("change-password?error=Password+not+sufficiently+complex,+should+be+at+least+8+characters+and+use+3+character+groups.");
        }
        try {
            Login.setPassword(AppRealm.getRealm(), currentPassword, newPassword);
            return redirectToView("index");
        } catch (Exception e) {
            return redirectToView( "change-password?error=Password change failed, check the current password".replaceAll(" ", "+") );
        }

    }

    @Path("registerUser")
    @POST
    public Response registerUser (
            @FormParam("userid")    String userid,
            @FormParam("name")      String name,
            @FormParam("password")  String password,
            @FormParam("password2") String password2) {
        // Admin is required before any input is used, and a refusal throws for the exception
        // mapper to turn into an error redirect.
        checkAllowed(PubutilAction.Admin);

        if (! password.equals(password2)) {
            return registerUserError(userid, name, "The two copies of the password did not match");
        }
        LoginValidator validator = LoginValidator.getValidator();
        if (validator != null && ! validator.isAcceptablePassword(password) ) {
            return registerUserError(userid, name, "Password not sufficiently complex, should be at least 8 characters and use 3 character groups");
        }
        try {
            AppRealm realm = AppRealm.getRealm();
            Login.registerUser(realm, userid, password, name) ;
            // Each new user is granted Publish on every type ("Publish:*") straight after
            // registration.
            realm.getUserStore().addPermision(userid, PubutilAction.Publish.name() + ":*");
            return redirectToView("index");
        } catch (Exception e) {
            // The exception message is shown on the form, and userid and name are passed back to
            // refill it.
            return registerUserError(userid, name, e.getMessage());
        }
    }

    /**
     * Builds the register-user view URL with error, userid and name as three query parameters
     * joined by &, each value escaped by NameUtils.encodeSafeName.
     */
    private Response registerUserError(String userid, String name, String error) {
        return redirectToView("register-user?"
                + encode("error", error)
                + "&" + encode("userid", userid)
                + "&" + encode("name", name));
    }

    private String encode(String param, String value) {
        return param + "=" + NameUtils.encodeSafeName(value);
    }

    @Path("resetPassword")
    @POST
    public Response resetPassword (
            @FormParam("userid")    String userid,
            @FormParam("password")  String password,
            @FormParam("return")    String returnURL) {
        // On success and on failure the browser returns to the caller-supplied URL, and a failure
        // adds an error parameter.
        checkAllowed(PubutilAction.Admin);

        try {
            Login.resetPassword(AppRealm.getRealm(), userid, password);
            return redirectTo(returnURL);
        } catch (Exception e) {
            return redirectTo(returnURL + "?error=" + NameUtils.encodeSafeName(e.getMessage()));
        }
    }

    @Path("removePermission")
    @POST
    public Response removePermission (
            @FormParam("userid")        String userid,
            @FormParam("permission")    String permission,
            @FormParam("return")        String returnURL) {
        checkAllowed(PubutilAction.Admin);

        // The permission string goes to the store exactly as submitted, without the action check
        // used when granting.
        AppRealm.getRealm().getUserStore().removePermission(userid, permission);
        return redirectTo(returnURL);
    }

    @Path("removeUser")
    @POST
    public Response removeUser (
            @FormParam("userid")    String userid,
            @FormParam("return")    String returnURL) {
        checkAllowed(PubutilAction.Admin);

        AppRealm.getRealm().getUserStore().unregister(userid);
        return redirectTo(returnURL);
    }

    @Path("grantPermission")
    @POST
    public Response grantPermission (
            @FormParam("userid")    String userid,
            @FormParam("action")    String action,
            @FormParam("target")    String target,
            @FormParam("return")    String returnURL) {
        checkAllowed(PubutilAction.Admin);

        try {
            checkActions(action); // not robust but adequate validation

            // For example, action "Publish" with target "as" gives "Publish:as", and an empty
            // target gives the bare action, such as "Admin,Publish".
            String permission = action + (target.isEmpty() ? "" : (":" + target));
            AppRealm.getRealm().getUserStore().addPermision(userid, permission);
            return redirectTo(returnURL);
        } catch (Exception e) {
            return redirectTo(returnURL + "?error=" + NameUtils.encodeSafeName(e.getMessage()));
        }
    }

    /**
     * Each comma-separated part must pass checkAction, and the first bad part throws and stops the
     * grant.
     */
    private void checkActions(String action) {
        for (String part : action.split(",")) {
            checkAction(part);
        }
    }

    /**
     * A part is valid when it is "*" or exactly an enum constant name, case sensitive, so
     * "Publish" passes and "publish" fails.
     */
    private void checkAction(String part) {
        if (part.equals("*")) return;
        try {
            PubutilAction.valueOf(part);
        } catch (Exception e) {
            throw new EpiException(part + " is not a valid action");
        }
    }
}
