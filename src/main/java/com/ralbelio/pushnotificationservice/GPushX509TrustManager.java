/*
 * Implements X509TrustManager by passing server and client certificate checks to the platform
 * default trust manager, and logs only when a check passes.
 */
package com.ralbelio.pushnotificationservice;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class GPushX509TrustManager implements X509TrustManager{

	// Looks up the platform's default trust manager, which does the real validation.
	private static X509TrustManager getDefaultTrustManager() throws CertificateException {
		try {
			// A new factory is initialised on every call; a null KeyStore selects the system's
			// default trust anchors. Setup errors are rethrown as CertificateException so callers
			// see a failed check.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for(TrustManager manager : factory.getTrustManagers()) {
				if(manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("no default X509TrustManager available.");
	}
	 
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// A rejected chain throws from the delegate, so the success log is reached only after
		// validation passes.
		getDefaultTrustManager().checkServerTrusted(chain, authType);
		GPushBaseUtility.doPushServiceLogger("check server trusted succeed.");
	}

	 
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		getDefaultTrustManager().checkClientTrusted(chain, authType);
		GPushBaseUtility.doPushServiceLogger("check client trusted succeed.");
	}

	 
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
	 
	
}
