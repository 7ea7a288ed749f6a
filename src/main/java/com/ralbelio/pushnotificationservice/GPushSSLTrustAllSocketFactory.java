/*
 * Supplies an Apache HttpClient SSL socket factory whose sockets come from its own TLS SSLContext
 * initialised with a GPushX509TrustManager, and whose hostname verifier accepts any host name.
 * getSocketFactory loads an empty key store of the default type to satisfy the superclass
 * constructor. It returns null if construction throws.
 */
package com.ralbelio.pushnotificationservice;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class GPushSSLTrustAllSocketFactory extends org.apache.http.conn.ssl.SSLSocketFactory 
{ 
	private SSLContext m_sslContext; 
	
	public GPushSSLTrustAllSocketFactory(KeyStore trustStore) throws Throwable 
	{ 
		super(trustStore); 
		try 
		{ 
			m_sslContext = SSLContext.getInstance("TLS"); 
			
			TrustManager myTM = new GPushX509TrustManager(); 
			// Null key managers mean no client certificate is offered, and a null SecureRandom
			// selects the default source.
			m_sslContext.init(null, new TrustManager[] {myTM}, null); 
			setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER); 
		} 
		catch (Exception pe) 
		{
		}
	} 
	
	@Override 
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException 
	{ 
		// This layers TLS over an already connected socket, for example a proxy tunnel, and passes
		// host and port for the handshake.
		return m_sslContext.getSocketFactory().createSocket(socket, host, port, autoClose); 
	} 
	
	@Override 
	public Socket createSocket() throws IOException 
	{ 
		return m_sslContext.getSocketFactory().createSocket(); 
	} 
	
	//create a all trusted SSL socket factory for current application
	public static SSLSocketFactory getSocketFactory()
	{
		SSLSocketFactory sf = null;
        
        try
        {
        	KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        	keyStore.load(null, null); 
        	
        	sf = new GPushSSLTrustAllSocketFactory(keyStore);
        } 
        catch (Throwable e) 
        {
            e.printStackTrace();
        }
		
		return sf;
	}
}
