/*
 * Wraps a TLS SSLContext built from the given trust managers and hands out its sockets with TLS
 * 1.2 as the only enabled protocol. Every createSocket overload delegates and then passes the
 * result through enableTls12, while cipher-suite queries go straight to the delegate.
 */
package com.talvarex.evrorex.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {

	private SSLSocketFactory delegate;

	/**
	 * Null key managers mean no client certificate is offered, and a null SecureRandom lets the
	 * provider choose its default.
	 */
	public TlsSocketFactory(TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, trustManagers, null);
		this.delegate = sc.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// OkHttp layers TLS over its own connected socket through this overload, so its HTTPS
		// connections take this path.
		return enableTls12(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTls12(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableTls12(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTls12(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
	}

	/**
	 * Enabling only TLSv1.2 turns off TLS 1.3 and older versions, and a socket that is not an
	 * SSLSocket is returned as it is.
	 */
	private Socket enableTls12(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }

	@Override
	public Socket createSocket() throws IOException {
		return enableTls12(delegate.createSocket());
	}
}
