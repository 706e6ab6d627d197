/*
 * Gathers TLS settings for one provider type and applies them to the Jetty SslContextFactory held
 * by the base class. Every setting goes through the same lookup: the setter's value if it is not
 * null, otherwise the system property whose key the base class gives for that setting, otherwise
 * nothing. sslEnabled decides whether TLS applies at all, and configureSslContextFactory then
 * fills and returns the factory. Setters only store values; nothing is read until one of those two
 * methods runs, so the setters may be called in any order before them.
 */
package com.tibco.tea.agent.internal.server;

import com.tibco.tea.agent.internal.SslContextFactoryBuilder;

import javax.net.ssl.SSLContext;

import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Builds the SslContextFactory of the agent's HTTP server or client. A value given to a setter
 * wins; an unset one is read from the system property that the provider type names. A given
 * SSLContext is used as it is. Unset passwords are not handed to Jetty, which would ask for them
 * on the console.
 */
public class TeaAgentSslContextFactoryBuilder extends SslContextFactoryBuilder {

	/**
	 * Kept here as well as in the base class because sslEnabled treats the HTTP client differently
	 * from the server.
	 */
	private final ProviderType providerType;
	private String keyStorePath;
	private String keyStorePassword;
	private String certAlias;
	private String keyManagerPassword;
	private String trustStorePath;
	private String trustStorePassword;
	/**
	 * Boxed so that null means unset and lets the system property decide.
	 */
	private Boolean wantClientAuth;
	private Boolean needClientAuth;
	private String excludeProtocols;

	public TeaAgentSslContextFactoryBuilder(ProviderType providerType, SSLContext sslContext) {
		super(providerType, sslContext);
		this.providerType = providerType;
	}

	private String get(String value, SslConfigProps prop) {
		String key = getSSLPropertyKey(prop);
		// A null key means this provider type has no system property for the setting, so the
		// setter's value, possibly null, is returned as it is.
		return value != null || key == null ? value : System.getProperty(key);
	}

	private Boolean get(Boolean value, SslConfigProps prop) {
		// Casting null picks the String overload, which here only reads the system property. A
		// property of "TRUE" gives true; any other text gives false.
		String property = get((String) null, prop);
		return value != null || property == null ? value : Boolean.valueOf(property);
	}

	/**
	 * True with an SSLContext or a keystore, and for a client also with a truststore alone.
	 */
	@Override
	public boolean sslEnabled() {
		// For a server only an SSLContext or a keystore turns TLS on. A client can also turn it on
		// with just a truststore, to verify peers without a key of its own.
		return sslContext != null || get(keyStorePath, SslConfigProps.HTTP_KEYSTORE_CONFIG_KEY) != null
				|| (providerType == ProviderType.TEA_AGENT_HTTP_CLIENT
						&& get(trustStorePath, SslConfigProps.HTTP_TRUSTSTORE_CONFIG_KEY) != null);
	}

	@Override
	public SslContextFactory configureSslContextFactory() {
		// With an SSLContext, neither keystore nor truststore settings are read at all; client
		// auth and excluded protocols are still applied.
		if (sslContext != null) {
			sslContextFactory.setSslContext(sslContext);
		} else {
			String keyStore = get(keyStorePath, SslConfigProps.HTTP_KEYSTORE_CONFIG_KEY);
			if (keyStore != null) {
				sslContextFactory.setKeyStorePath(keyStore);
				// The store type is derived from the path by the base class's getStoreType.
				sslContextFactory.setKeyStoreType(getStoreType(keyStore));
				String password = get(keyStorePassword, SslConfigProps.HTTP_KEYSTORE_PASSWORD_CONFIG_KEY);
				if (password != null) {
					sslContextFactory.setKeyStorePassword(password);
				}
				// Unlike the passwords, the alias is passed on even when it is null.
				sslContextFactory.setCertAlias(get(certAlias, SslConfigProps.HTTP_CERT_ALIAS_CONFIG_KEY));
				String keyManager = get(keyManagerPassword, SslConfigProps.HTTP_KEY_MANAGER_PASSWORD_CONFIG_KEY);
				if (keyManager != null) {
					sslContextFactory.setKeyManagerPassword(keyManager);
				}
			}
			// The truststore is looked up whether or not a keystore was found, which is what lets
			// a client run with only a truststore.
			String trustStore = get(trustStorePath, SslConfigProps.HTTP_TRUSTSTORE_CONFIG_KEY);
			if (trustStore != null) {
				sslContextFactory.setTrustStorePath(trustStore);
				sslContextFactory.setTrustStoreType(getStoreType(trustStore));
				String password = get(trustStorePassword, SslConfigProps.HTTP_TRUSTSTORE_PASSWORD_CONFIG_KEY);
				if (password != null) {
					sslContextFactory.setTrustStorePassword(password);
				}
			}
		}
		// The client-auth flags are set only when given, so Jetty's defaults stand otherwise.
		Boolean want = get(wantClientAuth, SslConfigProps.HTTP_WANT_CLIENT_AUTH);
		if (want != null) {
			sslContextFactory.setWantClientAuth(want);
		}
		Boolean need = get(needClientAuth, SslConfigProps.HTTP_NEED_CLIENT_AUTH);
		if (need != null) {
			sslContextFactory.setNeedClientAuth(need);
		}
		// Always applied, so the default exclusion holds even when nothing is configured.
		sslContextFactory.setExcludeProtocols(getParsedExcludeProtocols());
		return sslContextFactory;
	}

	/**
	 * The protocols given, or SSLv3 when none are.
	 */
	@Override
	protected String[] getParsedExcludeProtocols() {
		// The raw string, from the setter or the property, is split by the base class's
		// parseExcludeProtocols. The default is used only when both are null, not when the value
		// is empty.
		String protocols = get(excludeProtocols, SslConfigProps.EXCLUDE_PROTOCOLS);
		return parseExcludeProtocols(protocols != null ? protocols : DEFAULT_EXCLUDE_PROTOCOLS);
	}

	/**
	 * Jetty 9.3's HTTP client now and then stalls on a TLS 1.3 connection made by the JDK (seen on
	 * JDK 17 until the exchange times out), so the agent's client leaves TLS 1.3 out.
	 */
	public static SslContextFactory forJettyClient(SslContextFactory sslContextFactory) {
		// Adds to the protocols already excluded and returns the same factory, so the call can be
		// chained.
		sslContextFactory.addExcludeProtocols("TLSv1.3");
		return sslContextFactory;
	}

	public void setKeyStorePath(String keyStorePath) {
		this.keyStorePath = keyStorePath;
	}

	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	public void setCertAlias(String certAlias) {
		this.certAlias = certAlias;
	}

	public void setKeyManagerPassword(String keyManagerPassword) {
		this.keyManagerPassword = keyManagerPassword;
	}

	public void setTrustStorePath(String trustStorePath) {
		this.trustStorePath = trustStorePath;
	}

	public void setTrustStorePassword(String trustStorePassword) {
		this.trustStorePassword = trustStorePassword;
	}

	/**
	 * Autoboxed into the Boolean field, so even a call with false overrides the system property.
	 */
	public void setWantClientAuth(boolean wantClientAuth) {
		this.wantClientAuth = wantClientAuth;
	}

	public void setNeedClientAuth(boolean needClientAuth) {
		this.needClientAuth = needClientAuth;
	}

	public void setExcludeProtocols(String excludeProtocols) {
		this.excludeProtocols = excludeProtocols;
	}
}
