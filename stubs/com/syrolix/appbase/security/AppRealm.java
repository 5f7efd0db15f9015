/* Stand-in for the maker's appbase library, which no registry serves. */
package com.syrolix.appbase.security;

import com.syrolix.util.EpiException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.crypto.SecureRandomNumberGenerator;
import org.apache.shiro.crypto.hash.Sha256Hash;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.util.ByteSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shiro realm over an in-memory user store, seeded from a users file whose lines read
 * <code>id = password | name | permission permission...</code>.
 */
public class AppRealm extends AuthorizingRealm {
    public static final int ITERATIONS = 1024;

    static final Logger log = LoggerFactory.getLogger( AppRealm.class );

    protected static AppRealm realm;

    protected final UserStore userStore = new UserStore();

    public AppRealm() {
        HashedCredentialsMatcher matcher = new HashedCredentialsMatcher( Sha256Hash.ALGORITHM_NAME );
        matcher.setHashIterations( ITERATIONS );
        setCredentialsMatcher( matcher );
        realm = this;
    }

    /**
     * Return the realm in use.
     */
    public static AppRealm getRealm() {
        return realm;
    }

    /**
     * Split a permission such as Publish:as into its parts.
     */
    public static String[] splitPermission(String permission) {
        return permission.split(":");
    }

    public UserStore getUserStore() {
        return userStore;
    }

    /**
     * Seed the user store from the given users file.
     */
    public void setUserFile(String file) throws IOException {
        for (String line : Files.readAllLines( Paths.get(file) )) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] fields = line.split("[=|]", 4);
            String id = fields[0].trim();
            userStore.register( id, fields[1].trim(), fields[2].trim() );
            for (String permission : fields[3].trim().split("\\s+")) {
                userStore.addPermision( id, permission );
            }
            log.info("Registered user " + id + " from " + file);
        }
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
        User user = userStore.users.get( String.valueOf(token.getPrincipal()) );
        if (user == null) {
            return null;
        }
        return new SimpleAuthenticationInfo( user.info, user.hash, ByteSource.Util.bytes(user.salt), getName() );
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        User user = userStore.users.get( ((UserInfo) principals.getPrimaryPrincipal()).getId() );
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        if (user != null) {
            info.setStringPermissions( user.permissions );
        }
        return info;
    }

    /**
     * A registered user: its principal, salted password hash and permissions.
     */
    protected static class User {
        UserInfo info;
        byte[] salt;
        String hash;
        Set<String> permissions = ConcurrentHashMap.newKeySet();
    }

    /**
     * The registered users, held in memory.
     */
    public static class UserStore {
        protected final Map<String, User> users = new ConcurrentHashMap<>();

        /**
         * Register a new user; an existing id is refused.
         */
        public void register(String id, String password, String name) {
            User user = new User();
            user.info = new UserInfo(id, name);
            if (users.putIfAbsent(id, user) != null) {
                throw new EpiException("User " + id + " is already registered");
            }
            setPassword(id, password);
        }

        /**
         * Set the password of a registered user; an unknown id is refused.
         */
        public void setPassword(String id, String password) {
            User user = find(id);
            user.salt = new SecureRandomNumberGenerator().nextBytes().getBytes();
            user.hash = hash( password, user.salt );
        }

        /**
         * True if the password is that of the registered user.
         */
        public boolean checkPassword(String id, String password) {
            User user = find(id);
            return hash( password, user.salt ).equals( user.hash );
        }

        /**
         * Grant a permission, such as Publish:as, to a registered user.
         */
        public void addPermision(String id, String permission) {
            find(id).permissions.add( permission );
        }

        /**
         * Remove a permission from a user, if it has it.
         */
        public void removePermission(String id, String permission) {
            User user = users.get(id);
            if (user != null) {
                user.permissions.remove( permission );
            }
        }

        /**
         * Remove a user.
         */
        public void unregister(String id) {
            users.remove(id);
        }

        protected String hash(String password, byte[] salt) {
            return new Sha256Hash( password, salt, ITERATIONS ).toHex();
        }

        protected User find(String id) {
            User user = users.get(id);
            if (user == null) {
                throw new EpiException("No such user: " + id);
            }
            return user;
        }
    }
}
