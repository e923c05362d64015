/*
 * Stand-in for the way to graph.facebook.com (the Facebook Graph API): the JVM's https URL handler,
 * found through -Djava.protocol.handler.pkgs=com.garrobex.stubs.server, sends that host to the
 * stand-in server over http and leaves every other https host to the JDK's own handler.
 */
package com.garrobex.stubs.server.https;

import com.garrobex.stubs.server.StarlikeStubServer;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		if (url.getHost().equals("graph.facebook.com")) {
			return new URL("http", "localhost", StarlikeStubServer.PORT, url.getFile()).openConnection();
		}
		try {
			// The JDK's handler, reachable with --add-exports java.base/sun.net.www.protocol.https=ALL-UNNAMED.
			URLStreamHandler jdk = (URLStreamHandler) Class.forName("sun.net.www.protocol.https.Handler").getDeclaredConstructor().newInstance();
			return new URL(null, url.toExternalForm(), jdk).openConnection();
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}
}
