// Stand-in for a Google sign-in scope: keeps the scope's URI.
package com.google.android.gms.common.api;

public final class Scope {

	public final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}
}
