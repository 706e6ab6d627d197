/*
 * Generates a self-signed RSA key pair with the JDK's keytool, starts an agent using it as
 * keystore, and checks that the agent serves HTTPS only to a client that trusts that certificate.
 * It then checks that registration depends on the agent's client trust store settings: without
 * them registration fails before any connection to the server, and with them it gets as far as a
 * refused connection.
 */
package com.tibco.tea.agent.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

public class HttpsTest {

	@Test
	public void anAgentWithAKeystoreServesHttps() throws Exception {
		File keystore = new File(Files.createTempDirectory("tls").toFile(), "agent.jks");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "agent",
				"-keyalg", "RSA", "-keystore", keystore.getPath(), "-storetype", "JKS", "-storepass", "secret",
				"-keypass", "secret", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2").inheritIO().start();
		// An exit status of 0 means keytool wrote the keystore.
		assertEquals(0, keytool.waitFor());

		int port = Http.freePort();
		TeaAgentServer agent = new TeaAgentServer("tls-agent", "1.0", "test", "127.0.0.1", port, "/teaagent", false);
		agent.setKeyStorePath(keystore.getPath());
		agent.setKeyStorePassword("secret");
		agent.start();
		try {
			// With a keystore set, the agent reports its URL with the https scheme.
			assertEquals("https://127.0.0.1:" + port, agent.getAgentURL());
			URL info = new URL("https://127.0.0.1:" + port + "/teaagent/agent/info");

			// The same keystore file is loaded as a trust store, since a self-signed certificate
			// is its own trust anchor.
			KeyStore trusted = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(keystore)) {
				trusted.load(in, "secret".toCharArray());
			}
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(trusted);
			SSLContext context = SSLContext.getInstance("TLS");
			// Passing null key managers means the client presents no certificate of its own.
			context.init(null, trust.getTrustManagers(), null);
			HttpsURLConnection connection = (HttpsURLConnection) info.openConnection();
			connection.setSSLSocketFactory(context.getSocketFactory());
			assertEquals(200, connection.getResponseCode());

			try {
				((HttpsURLConnection) info.openConnection()).getResponseCode();
				fail("the agent's certificate was trusted without its trust store");
			} catch (SSLHandshakeException expected) {
			}

			// Registration checks the agent's own https URL with the client settings first, so only
			// with the trust store set does it go on to the (absent) server.
			String server = "http://127.0.0.1:" + Http.freePort();
			assertFalse(registrationFailsWith(agent, server, ConnectException.class));
			agent.setHttpClientTrustStorePath(keystore.getPath());
			agent.setHttpClientTrustStorePassword("secret");
			assertTrue(registrationFailsWith(agent, server, ConnectException.class));
		} finally {
			agent.stop();
		}
	}

	/**
	 * Returns true only when the IllegalArgumentException from autoRegisterAgent has the given
	 * type somewhere in its cause chain. A registration that succeeds fails the test, and any
	 * other exception type propagates to the caller.
	 */
	private static boolean registrationFailsWith(TeaAgentServer agent, String server, Class<?> failure) {
		try {
			agent.autoRegisterAgent("tls", server);
			throw new AssertionError("registered with a server that is not there");
		} catch (IllegalArgumentException e) {
			for (Throwable cause = e; cause != null; cause = cause.getCause()) {
				if (failure.isInstance(cause)) {
					return true;
				}
			}
			return false;
		}
	}
}
