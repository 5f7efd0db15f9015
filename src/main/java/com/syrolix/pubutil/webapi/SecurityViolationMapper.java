/*
 * Turns each SecurityViolationException that escapes an endpoint into a 303 redirect to the app's
 * error view, after logging the user and the permission. The message names the permission, and
 * when the permission contains a colon, AppRealm.splitPermission splits it and the first two parts
 * are shown as "<first> on <second>".
 */
package com.syrolix.pubutil.webapi;

import com.syrolix.appbase.security.AppRealm;
import com.syrolix.appbase.security.SecurityViolationException;
import com.syrolix.pubutil.core.PubUtil;
import com.syrolix.util.NameUtils;

import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Security exception mapper transforms a security warning into a redirect to the error page.
 */
@Provider
public class SecurityViolationMapper implements ExceptionMapper<SecurityViolationException> {
    static final Logger log = LoggerFactory.getLogger(SecurityViolationMapper.class);

    @Override
    public Response toResponse(SecurityViolationException exception) {
        String permission = exception.getPermission();
        log.warn(String.format("User %s blocked attempting action requiring permission %s", exception.getUser(), permission));
        String message = "You do not have permission to ";
        // A permission with no colon, such as checkAuthenticated's "User authenticated", is
        // appended to the message verbatim.
        if (permission.contains(":")) {
            String[] perms = AppRealm.splitPermission(exception.getPermission());
            message += String.format("%s on %s", perms[0], perms[1]);
        } else {
            message += permission;
        }
        String location = PubUtil.get().getViewBase() + "/error?message=" + NameUtils.encodeSafeName(message);
        try {
            URI locationURI = new URI(location);
            return Response.seeOther(locationURI).build();
        } catch (URISyntaxException e) {
            // When the built location fails to parse, the error is logged and null is returned in
            // place of a redirect.
            log.error("Internal error reporting security violation", e);
            return null;
        }

    }
}
