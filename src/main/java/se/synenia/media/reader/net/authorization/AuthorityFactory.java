package se.synenia.media.reader.net.authorization;

import org.koin.java.KoinJavaComponent;

/** Gives the sign-in authority of this app, the one its dependency container (AppModule) defines. */
public final class AuthorityFactory {
    private AuthorityFactory() {
    }

    public static BaseAuthority getAuthority() {
        // Koin must be started before the first call, or this throws.
        return KoinJavaComponent.get(BaseAuthority.class);
    }
}
