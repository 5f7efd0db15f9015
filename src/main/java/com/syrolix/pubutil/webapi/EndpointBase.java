package com.syrolix.pubutil.webapi;

import com.syrolix.appbase.core.AppConfig;
import com.syrolix.appbase.security.SecurityViolationException;
import com.syrolix.appbase.security.UserInfo;
import com.syrolix.appbase.templates.VelocityRender;
import com.syrolix.pubutil.core.PubUtil;
import com.syrolix.pubutil.security.PubutilAction;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

/**
 * Super class for all web API endpoint implementations, provides a collection of
 * utility methods.
 */
public class EndpointBase {
    protected VelocityRender velocity;
    protected static boolean userHookInitialized = false;

    @Context
    protected ServletContext context;

    @Context
    protected UriInfo uriInfo;

    @Context
    protected HttpServletRequest request;

    /**
     * The renderer is looked up from the app configuration on first use and then cached on this
     * instance.
     */
    protected VelocityRender getVelocity() {
        if (velocity == null) {
            velocity = AppConfig.getApp().getA(VelocityRender.class);
        }
        return velocity;
    }

    /**
     * Render a velocity template using the installed renderer
     * @param template name of a template file
     * @param args an even length list of name-value pairs to make available in the renderer context.
     * method will add Subject in as "subject".
     *
     * @return a StreamingOutput instance that will render the template
     */
    protected StreamingOutput render(String template, Object...args) {
        // The subject always occupies the first pair, so templates can rely on it; e.g. two args
        // give a four-element array: "subject", the subject, then the caller's name and value.
        Object[] fullargs = new Object[2 + args.length];
        fullargs[0] = "subject";
        fullargs[1] = SecurityUtils.getSubject();
        for (int i = 0; i < args.length; i++) {
            fullargs[i+2] = args[i];
        }
        // Rendering also receives the request path and query parameters, so templates can read
        // them directly.
        return getVelocity().render(template, uriInfo.getPath(), context, uriInfo.getQueryParameters(), fullargs);
    }

    /**
     * Return a redirection to the given path
     */
    public Response redirectTo(String path) {
        // A malformed path prints a stack trace and answers 400 Bad Request.
        try {
            URI uri = new URI(path);
            return Response.seeOther(uri).build();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
    }

    /**
     * Return a redirection to a view path within this application
     * @param view args should be url encoded if appropriate
     */
    public Response redirectToView(String view) {
        try {
            // The view is appended unencoded after the view base, so callers may pass query
            // strings such as login-page?error=... already encoded.
            URI uri = new URI(PubUtil.get().getViewBase() + "/" + view);
            return Response.seeOther(uri).build();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Check that the current user has a given permission token.
     */
    public void checkAllowed(PubutilAction action, String...args) {
        // Joins the action name and each arg with colons, e.g. Publish with "as" gives Publish:as;
        // with no args it is just the action name.
        StringBuffer permission = new StringBuffer();
        permission.append(action.name());
        for (String arg : args) {
            permission.append(":");
            permission.append(arg);
        }
        checkAllowed(permission.toString());
    }

    /**
     * Check that the current user has a given permission token.
     */
    public void checkAllowed(String permission) {
        Subject subject = SecurityUtils.getSubject();
        // Throws rather than returning false; SecurityViolationMapper turns this into a redirect
        // to the error page.
        if (!subject.isPermitted(permission)) {
            throw new SecurityViolationException(permission, (UserInfo)subject.getPrincipal()) ;
        }
    }

    /**
     * Check that the current user is authenticated
     */
    public void checkAuthenticated() {
        Subject subject = SecurityUtils.getSubject();
        // The text passed here is a description, not a permission token, so the mapper reports it
        // without splitting.
        if (!subject.isAuthenticated()) {
            throw new SecurityViolationException("User authenticated", (UserInfo)subject.getPrincipal()) ;
        }
    }

}
