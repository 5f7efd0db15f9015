/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.templates;

import com.syrolix.appbase.core.AppConfig;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedHashMap;

import org.apache.shiro.SecurityUtils;

/**
 * Serves GET of a view, such as /ui/index, by rendering its template index.vm.
 */
public class ViewFilter implements Filter {

    @Override
    public void init(FilterConfig config) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        String path = request.getRequestURI().substring( request.getContextPath().length() );
        String template = path.substring( path.lastIndexOf('/') + 1 ) + ".vm";
        VelocityRender velocity = AppConfig.getApp().getA(VelocityRender.class);
        if (!request.getMethod().equals("GET") || !velocity.hasTemplate(template)) {
            chain.doFilter(req, resp);
            return;
        }
        MultivaluedHashMap<String, String> query = new MultivaluedHashMap<>();
        request.getParameterMap().forEach( (name, values) -> query.addAll(name, values) );
        resp.setContentType("text/html;charset=UTF-8");
        velocity.render(template, path, request.getServletContext(), query, "subject", SecurityUtils.getSubject())
                .write( resp.getOutputStream() );
    }
}
