/*
 * Lays the groundwork for building a Jetty SslContextFactory. The constructor chooses, by
 * ProviderType, which configuration property names stand for keystore, truststore, passwords,
 * certificate alias, client authentication and excluded protocols. Subclasses look those names up
 * through getSSLPropertyKey and must supply the factory, the enabled check and the excluded
 * protocols. They can reuse parseExcludeProtocols to split a comma list and getStoreType to infer
 * a keystore type from a file extension.
 */
package com.tibco.tea.agent.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;

import org.eclipse.jetty.util.ssl.SslContextFactory;

public abstract class SslContextFactoryBuilder {
	/**
	 * Returned by getStoreType whenever the file name gives no usable extension.
	 */
	protected static final String DEFAULT_KEYSTORE_TYPE = "JKS";
	/**
	 * A single protocol in the comma-separated form parseExcludeProtocols accepts, so it parses to
	 * a one-element array.
	 */
	protected static final String DEFAULT_EXCLUDE_PROTOCOLS = "SSLv3";
	private static final String EXCLUDE_PROTOCOLS_DELIMITER = ",";

	/**
	 * The Jetty's SslContextFactory
	 */
	protected final SslContextFactory sslContextFactory = new SslContextFactory();

	/**
	 * TEA Server's SSLContext
	 */
	protected final SSLContext sslContext;

	/**
	 * Filled only by initialKeyMap during construction and read afterwards through
	 * getSSLPropertyKey.
	 */
	private final Map<SslConfigProps, String> propertyKeyMap = new HashMap<SslContextFactoryBuilder.SslConfigProps, String>();

	/**
	 * The Jetty's ssl configuration properties which will be initialized
	 * according to the provider type.
	 */
	protected  enum SslConfigProps {
		/**
		 * Abstract settings whose concrete property names depend on the provider type.
		 */
		HTTP_KEYSTORE_CONFIG_KEY, HTTP_KEYSTORE_PASSWORD_CONFIG_KEY, HTTP_CERT_ALIAS_CONFIG_KEY, HTTP_KEY_MANAGER_PASSWORD_CONFIG_KEY, HTTP_TRUSTSTORE_CONFIG_KEY, HTTP_TRUSTSTORE_PASSWORD_CONFIG_KEY, HTTP_WANT_CLIENT_AUTH, HTTP_NEED_CLIENT_AUTH,EXCLUDE_PROTOCOLS
	};

	public SslContextFactoryBuilder(ProviderType providerType) {
		// Leaves sslContext null, so the factory must be built from configuration settings.
		this(providerType, null);
	}

	public SslContextFactoryBuilder(ProviderType providerType,
			SSLContext sslContext) {
		this.sslContext = sslContext;
		// The key map is filled here, so it is complete before any subclass method can ask for a
		// property name; a null or unmatched provider type leaves it empty.
		initialKeyMap(providerType);
	}

	/**
	 * Provide a SslContextFactory either from TEA agent configuration
	 * settings or a specified SSLContext.
	 * 
	 * @return SslContextFactory
	 */

	public abstract SslContextFactory configureSslContextFactory();

	/**
	 * whether ssl is enabled.
	 * 
	 * @return boolean
	 */
	public abstract boolean sslEnabled();

	/**
	 * retrieve the Exclude SSL protocols when creating SslContextFactory
	 * inside a builder.
	 * 
	 * @return String[]
	 */
	protected abstract String[] getParsedExcludeProtocols();

	/**
	 * Parse the string protocols to be excluded in the handshaking negotiation
	 * into an array of string containing the individual protocol.
	 * 
	 * @param excludeProtocols
	 *            a comma separated string representing the protocols to be
	 *            excluded during SSL handshaking
	 * @return String[]
	 */
	protected String[] parseExcludeProtocols(String excludeProtocols) {
		List<String> protocols = new ArrayList<>();
		// Null or empty input yields an empty array rather than null.
		if(excludeProtocols != null && ! excludeProtocols.isEmpty()){
			// StringTokenizer skips empty tokens but does not trim, so "SSLv3,,TLSv1" gives two
			// entries while "SSLv3, TLSv1" gives "SSLv3" and " TLSv1".
			StringTokenizer tokenizer = new StringTokenizer(excludeProtocols,
					EXCLUDE_PROTOCOLS_DELIMITER);

			while (tokenizer.hasMoreTokens()) {
				protocols.add(tokenizer.nextToken());
			}
		}
		return protocols.toArray(new String[protocols.size()]);
	}

	protected String getSSLPropertyKey(SslConfigProps propEnumKey) {
		// Returns null when the provider type defined no name for this setting.
		return propertyKeyMap.get(propEnumKey);
	}

	private void initialKeyMap(ProviderType providerType) {
		if (providerType == ProviderType.TEA_AGENT_HTTP_SERVER) {
			propertyKeyMap.put(SslConfigProps.HTTP_KEYSTORE_CONFIG_KEY,
					"tea.agent.http.keystore");
			propertyKeyMap
					.put(SslConfigProps.HTTP_KEYSTORE_PASSWORD_CONFIG_KEY,
							"tea.agent.http.keystore.password");
			propertyKeyMap.put(SslConfigProps.HTTP_CERT_ALIAS_CONFIG_KEY,
					"tea.agent.http.cert.alias");
			propertyKeyMap.put(
					SslConfigProps.HTTP_KEY_MANAGER_PASSWORD_CONFIG_KEY,
					"tea.agent.http.keymanager.password");
			propertyKeyMap.put(SslConfigProps.HTTP_TRUSTSTORE_CONFIG_KEY,
					"tea.agent.http.truststore");
			propertyKeyMap.put(
					SslConfigProps.HTTP_TRUSTSTORE_PASSWORD_CONFIG_KEY,
					"tea.agent.http.truststore.password");
			propertyKeyMap.put(SslConfigProps.HTTP_WANT_CLIENT_AUTH,
					"tea.agent.http.want.client.auth");
			propertyKeyMap.put(SslConfigProps.HTTP_NEED_CLIENT_AUTH,
					"tea.agent.http.need.client.auth");
			propertyKeyMap.put(SslConfigProps.EXCLUDE_PROTOCOLS,
					"tea.agent.http.exclude.protocols");
		} else if (providerType == ProviderType.TEA_AGENT_HTTP_CLIENT) {
			// Client provider types map no want or need client-auth keys, so getSSLPropertyKey
			// returns null for those two settings.
			propertyKeyMap.put(SslConfigProps.HTTP_KEYSTORE_CONFIG_KEY,
					"tea.agent.http.client.keystore");
			propertyKeyMap
					.put(SslConfigProps.HTTP_KEYSTORE_PASSWORD_CONFIG_KEY,
							"tea.agent.http.client.keystore.password");
			propertyKeyMap.put(SslConfigProps.HTTP_CERT_ALIAS_CONFIG_KEY,
					"tea.agent.http.client.cert.alias");
			propertyKeyMap.put(
					SslConfigProps.HTTP_KEY_MANAGER_PASSWORD_CONFIG_KEY,
					"tea.agent.http.client.keymanager.password");
			propertyKeyMap.put(SslConfigProps.HTTP_TRUSTSTORE_CONFIG_KEY,
					"tea.agent.http.client.truststore");
			propertyKeyMap.put(
					SslConfigProps.HTTP_TRUSTSTORE_PASSWORD_CONFIG_KEY,
					"tea.agent.http.client.truststore.password");
			propertyKeyMap.put(SslConfigProps.EXCLUDE_PROTOCOLS,
					"tea.agent.http.client.exclude.protocols");
		} else if (providerType == ProviderType.TEA_SERVER_HTTP_SERVER) {
			// TEA server names use hyphens in multi-word parts, such as keystore-password, where
			// the agent names use dots.
			propertyKeyMap.put(SslConfigProps.HTTP_KEYSTORE_CONFIG_KEY,
					"tea.http.keystore");
			propertyKeyMap
					.put(SslConfigProps.HTTP_KEYSTORE_PASSWORD_CONFIG_KEY,
							"tea.http.keystore-password");
			propertyKeyMap.put(SslConfigProps.HTTP_CERT_ALIAS_CONFIG_KEY,
					"tea.http.cert-alias");
			propertyKeyMap.put(
					SslConfigProps.HTTP_KEY_MANAGER_PASSWORD_CONFIG_KEY,
					"tea.http.key-manager-password");
			propertyKeyMap.put(SslConfigProps.HTTP_TRUSTSTORE_CONFIG_KEY,
					"tea.http.truststore");
			propertyKeyMap.put(
					SslConfigProps.HTTP_TRUSTSTORE_PASSWORD_CONFIG_KEY,
					"tea.http.truststore-password");
			propertyKeyMap.put(SslConfigProps.HTTP_WANT_CLIENT_AUTH,
					"tea.http.want.client.auth");
			propertyKeyMap.put(SslConfigProps.HTTP_NEED_CLIENT_AUTH,
					"tea.http.need.client.auth");
			propertyKeyMap.put(SslConfigProps.EXCLUDE_PROTOCOLS,
					"tea.http.exclude.protocols");
		} else if (providerType == ProviderType.TEA_SERVER_HTTP_CLIENT) {
			propertyKeyMap.put(SslConfigProps.HTTP_KEYSTORE_CONFIG_KEY,
					"tea.http.client.keystore");
			propertyKeyMap
					.put(SslConfigProps.HTTP_KEYSTORE_PASSWORD_CONFIG_KEY,
							"tea.http.client.keystore-password");
			propertyKeyMap.put(SslConfigProps.HTTP_CERT_ALIAS_CONFIG_KEY,
					"tea.http.client.cert-alias");
			propertyKeyMap.put(
					SslConfigProps.HTTP_KEY_MANAGER_PASSWORD_CONFIG_KEY,
					"tea.http.client.key-manager-password");
			propertyKeyMap.put(SslConfigProps.HTTP_TRUSTSTORE_CONFIG_KEY,
					"tea.http.client.truststore");
			propertyKeyMap.put(
					SslConfigProps.HTTP_TRUSTSTORE_PASSWORD_CONFIG_KEY,
					"tea.http.client.truststore-password");
			propertyKeyMap.put(SslConfigProps.EXCLUDE_PROTOCOLS,
					"tea.http.client.exclude.protocols");
		}
	}

	protected String getStoreType(String keyFileName) {
		// Null or empty names fall back to the default type.
		if(keyFileName == null || keyFileName.isEmpty()){
			return DEFAULT_KEYSTORE_TYPE;
		}
		char lastchar = keyFileName.charAt(keyFileName.length() - 1);
		// A trailing dot means an empty extension, so "store." also falls back to JKS.
		if (lastchar == '.') {
			return DEFAULT_KEYSTORE_TYPE;
		} else {
			// "server.p12" gives "P12"; with no dot lastIndexOf returns -1, so "keystore" gives
			// the whole name uppercased, "KEYSTORE".
			return keyFileName.substring(keyFileName.lastIndexOf('.') + 1)
					.toUpperCase();
		}
	}

	/**
	 * Selects which of the four property name sets initialKeyMap installs.
	 */
	public static enum ProviderType {
		TEA_SERVER_HTTP_CLIENT, TEA_SERVER_HTTP_SERVER, TEA_AGENT_HTTP_CLIENT, TEA_AGENT_HTTP_SERVER
	}

}
