/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.core;

import com.syrolix.util.EpiException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the app from WEB-INF/app.conf when the web application starts. A line
 * <code>name = fully.qualified.Class</code> creates a component, <code>name.property = value</code>
 * calls its setter ($other hands on the component named other), and once all lines are read
 * each component is started.
 */
public class AppConfig implements ServletContextListener {
    public static final String CONFIG = "/WEB-INF/app.conf";

    static final Logger log = LoggerFactory.getLogger( AppConfig.class );

    protected static App app;

    /**
     * Return the app built from the config.
     */
    public static App getApp() {
        return app;
    }

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        try (Reader in = new InputStreamReader( sce.getServletContext().getResourceAsStream(CONFIG), StandardCharsets.UTF_8 )) {
            load( in );
        } catch (IOException e) {
            throw new EpiException("Failed to read " + CONFIG, e);
        }
    }

    /**
     * Create, set up and start the components given by the config text, and make them the app.
     */
    public static App load(Reader config) throws IOException {
        App newApp = new App();
        BufferedReader in = new BufferedReader( config );
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int eq = line.indexOf('=');
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            int dot = key.indexOf('.');
            try {
                if (dot < 0) {
                    newApp.components.put( key, Class.forName(value).getDeclaredConstructor().newInstance() );
                } else {
                    setProperty( newApp, newApp.components.get(key.substring(0, dot)), key.substring(dot + 1), value );
                }
            } catch (ReflectiveOperationException e) {
                throw new EpiException("Bad config line: " + line, e);
            }
        }
        app = newApp;
        for (Map.Entry<String, Object> component : newApp.components.entrySet()) {
            if (component.getValue() instanceof Startup) {
                ((Startup) component.getValue()).startup( newApp );
                log.info("Started component " + component.getKey());
            }
        }
        return newApp;
    }

    protected static void setProperty(App app, Object component, String property, String value) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase( property.charAt(0) ) + property.substring(1);
        for (Method m : component.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                Class<?> type = m.getParameterTypes()[0];
                Object arg = value;
                if (value.startsWith("$")) {
                    arg = app.components.get( value.substring(1) );
                } else if (type == int.class || type == Integer.class) {
                    arg = Integer.valueOf(value);
                } else if (type == long.class || type == Long.class) {
                    arg = Long.valueOf(value);
                } else if (type == boolean.class || type == Boolean.class) {
                    arg = Boolean.valueOf(value);
                }
                m.invoke( component, arg );
                return;
            }
        }
        throw new NoSuchMethodException( setter );
    }
}
