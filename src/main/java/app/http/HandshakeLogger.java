/*
 * Runs when a TLS handshake completes and reads the negotiated protocol name from the event's
 * session.
 */
package app.http;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

public final class HandshakeLogger implements HandshakeCompletedListener {
    @Override
    public final void handshakeCompleted(HandshakeCompletedEvent handshakeCompletedEvent) {
        handshakeCompletedEvent.getSession().getProtocol();
    }
}
