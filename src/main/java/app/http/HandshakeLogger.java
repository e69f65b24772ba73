package app.http;

import java.util.List;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

/**
 * Called when a TLS handshake completes. It reads the negotiated protocol of the session.
 */
public final class HandshakeLogger implements HandshakeCompletedListener {
    @Override
    public final void handshakeCompleted(HandshakeCompletedEvent handshakeCompletedEvent) {
        handshakeCompletedEvent.getSession().getProtocol();
        List<String> protocols = CartItemHolder.supportedProtocols;
    }
}
