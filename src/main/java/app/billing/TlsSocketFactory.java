/*
 * Socket factory that builds sockets from a TLS SSLContext set up with the given trust managers,
 * and limits every SSL socket it creates to TLSv1.2. Each createSocket overload delegates to that
 * context's factory and then passes the result through enableTls12. Cipher suite queries go
 * straight to the delegate unchanged.
 */
package app.billing;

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
     * Null key managers and a null random source make the context use the provider defaults for
     * both; the trust managers decide which server certificates are accepted.
     */
    public TlsSocketFactory(TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, trustManagers, null);
        delegate = ctx.getSocketFactory();
    }

    /**
     * Replaces the enabled protocols with TLSv1.2 alone, so a server that does not offer it fails
     * the handshake. Non-SSL sockets are returned unchanged.
     */
    private Socket enableTls12(Socket socket) {
        if (socket != null && socket instanceof SSLSocket) {
            ((SSLSocket)socket).setEnabledProtocols(new String[] {"TLSv1.2"});
        }
        return socket;
    }

    /**
     * An unconnected socket is limited too, so the restriction is already in place when it
     * connects later.
     */
    @Override
    public Socket createSocket() throws IOException {
        return enableTls12(delegate.createSocket());
    }

    /**
     * Layers TLS over an already connected socket; the restriction is set before the handshake,
     * which starts on the socket's first use.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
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
}
