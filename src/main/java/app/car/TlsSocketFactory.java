/*
 * SSLSocketFactory decorator in which each createSocket overload forwards to the wrapped factory
 * and passes the result through enableTlsProtocols. That method limits an SSLSocket to TLSv1,
 * TLSv1.1 and TLSv1.2. Queries for cipher suites go straight to the delegate. Protocols are set
 * before the socket is returned, so before any handshake runs on it.
 */
package app.car;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

// Wraps another factory and sets the enabled TLS versions on every socket it creates.
public final class TlsSocketFactory extends SSLSocketFactory {
   public final SSLSocketFactory delegate;

   public TlsSocketFactory(SSLSocketFactory delegate) {
      super();
      this.delegate = delegate;
   }

   public static void enableTlsProtocols(Socket socket) {
      // Sockets that are not SSLSocket are returned unchanged. setEnabledProtocols throws
      // IllegalArgumentException when the platform lacks a listed version, and that exception
      // propagates out of createSocket.
      if (socket instanceof SSLSocket) {
         ((SSLSocket)socket).setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
      }

   }

   @Override
   public String[] getDefaultCipherSuites() {
      return this.delegate.getDefaultCipherSuites();
   }

   @Override
   public String[] getSupportedCipherSuites() {
      return this.delegate.getSupportedCipherSuites();
   }

   @Override
   public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
      Socket socket = this.delegate.createSocket(s, host, port, autoClose);
      enableTlsProtocols(socket);
      return socket;
   }

   @Override
   public Socket createSocket(String host, int port) throws IOException {
      Socket socket = this.delegate.createSocket(host, port);
      enableTlsProtocols(socket);
      return socket;
   }

   @Override
   public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
      Socket socket = this.delegate.createSocket(host, port, localHost, localPort);
      enableTlsProtocols(socket);
      return socket;
   }

   @Override
   public Socket createSocket(InetAddress host, int port) throws IOException {
      Socket socket = this.delegate.createSocket(host, port);
      enableTlsProtocols(socket);
      return socket;
   }

   @Override
   public Socket createSocket(InetAddress addr, int port, InetAddress localAddr, int localPort) throws IOException {
      Socket socket = this.delegate.createSocket(addr, port, localAddr, localPort);
      enableTlsProtocols(socket);
      return socket;
   }
}
