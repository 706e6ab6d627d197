/*
 * Checks how the agent's SSL builder settles each setting: a value given through a setter beats a
 * system property, which beats the built-in default, and whether SSL counts as enabled depends on
 * the provider type. The tests share JVM-wide system properties, so the cleanup after each test
 * clears every property any of them sets.
 */
package com.tibco.tea.agent.internal.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.tea.agent.internal.SslContextFactoryBuilder.ProviderType;

import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.junit.After;
import org.junit.Test;

public class TeaAgentSslContextFactoryBuilderTest {

	/**
	 * System properties outlive the test instance, so all three are removed after every test.
	 * Otherwise a keystore or trust store set by one test would turn SSL on in the next.
	 */
	@After
	public void clearProperties() {
		System.clearProperty("tea.agent.http.keystore");
		System.clearProperty("tea.agent.http.need.client.auth");
		System.clearProperty("tea.agent.http.client.truststore");
	}

	@Test
	public void settersWinOverPropertiesWhichWinOverDefaults() {
		TeaAgentSslContextFactoryBuilder server = new TeaAgentSslContextFactoryBuilder(ProviderType.TEA_AGENT_HTTP_SERVER, null);
		// With no keystore property and no setter value, the server builder reports SSL off.
		assertFalse(server.sslEnabled());

		System.setProperty("tea.agent.http.keystore", "/from/property.jks");
		System.setProperty("tea.agent.http.need.client.auth", "true");
		// The same builder instance now reports SSL on, so sslEnabled reads the property when it
		// is called, not when the builder is constructed.
		assertTrue(server.sslEnabled());
		SslContextFactory factory = server.configureSslContextFactory();
		assertTrue(factory.getKeyStorePath().endsWith("/from/property.jks"));
		assertTrue(factory.getNeedClientAuth());
		// No exclude-protocols value was given, so the default exclusion list is SSLv3 alone.
		assertArrayEquals(new String[] { "SSLv3" }, factory.getExcludeProtocols());

		server.setKeyStorePath("/from/setter.p12");
		server.setNeedClientAuth(false);
		// The comma-separated string is split into one array entry per protocol, giving two here.
		server.setExcludeProtocols("SSLv3,TLSv1");
		factory = server.configureSslContextFactory();
		assertTrue(factory.getKeyStorePath().endsWith("/from/setter.p12"));
		// For a path ending in ".p12", the keystore type comes back as P12.
		assertEquals("P12", factory.getKeyStoreType());
		assertFalse(factory.getNeedClientAuth());
		assertArrayEquals(new String[] { "SSLv3", "TLSv1" }, factory.getExcludeProtocols());
	}

	@Test
	public void aClientNeedsOnlyATrustStore() {
		System.setProperty("tea.agent.http.client.truststore", "/trust.jks");
		// A client builder needs only the client trust store property to enable SSL, while a
		// server builder with the same property stays off without a keystore.
		assertTrue(new TeaAgentSslContextFactoryBuilder(ProviderType.TEA_AGENT_HTTP_CLIENT, null).sslEnabled());
		assertFalse(new TeaAgentSslContextFactoryBuilder(ProviderType.TEA_AGENT_HTTP_SERVER, null).sslEnabled());
	}
}
