// Stand-in for com.sun.net.ssl.internal.ssl.Provider, the JDK 8 alias of the SunJSSE
// security provider that JDK 9+ no longer ships. Maloprodaja.main, UgoDesktop.main,
// UgoShadow and NonFiscalizedFixer add it with Security.addProvider; on JDK 17 SunJSSE
// is already registered, so this provider only names itself and offers no services.
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

    private static final long serialVersionUID = 1L;

    public Provider() {
        super("SunJSSE-compat", "17", "Stand-in for the JDK 8 com.sun.net.ssl.internal.ssl.Provider (SunJSSE is built in)");
    }
}
