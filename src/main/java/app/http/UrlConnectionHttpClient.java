/*
 * Provides a shared HTTP client. getDefaultInstance creates a client through the int constructor
 * on first use, stores it in the static atomic reference and returns whatever that reference
 * holds, so later callers get the same object. The nested builder holds only a retry policy, and
 * its toString reports that field along with the other settings.
 */
package app.http;

import client.BaseHttpClient;

import functions.Evaluator;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLSocketFactory;

import text.MessageBuilder;

public final class UrlConnectionHttpClient extends BaseHttpClient {
    public static final transient AtomicReference<UrlConnectionHttpClient> defaultInstance =
            new AtomicReference<>(null);

    public UrlConnectionHttpClient(int i) {
        // The argument is not used: the superclass always receives 5. A CartItemHolder is
        // constructed from the platform default SSLSocketFactory and
        // CartItemHolder.supportedProtocols.
        super(5);
        List<String> protocols = CartItemHolder.supportedProtocols;
        new CartItemHolder((SSLSocketFactory) SSLSocketFactory.getDefault(), protocols);
    }

    // Always fails; instances come from the int constructor.
    public UrlConnectionHttpClient() {
        super(0);
        throw null;
    }

    public static UrlConnectionHttpClientBuilder builder() {
        return new UrlConnectionHttpClientBuilder();
    }

    /**
     * The method is synchronized, so only one caller at a time checks and fills defaultInstance;
     * once a client is stored, later calls return it without building anything.
     */
    public static synchronized UrlConnectionHttpClient getDefaultInstance() {
        AtomicReference<UrlConnectionHttpClient> atomicReference = defaultInstance;
        UrlConnectionHttpClient urlConnectionHttpClient = atomicReference.get();
        if (urlConnectionHttpClient == null) {
            UrlConnectionHttpClientBuilder builder = builder();
            // These settings are built but the builder gets a plain ClientConfig.
            ClientConfig.ClientConfigBuilder builder2 = ClientConfig.builder();
            builder2.maxAttempts = 1;
            builder2.backoffFactor = 2;
            builder2.statusCheck = new Evaluator<Object, Boolean>() {};
            builder2.delayMillis = 1000;
            builder2.responseCheck = new Evaluator<Object, Boolean>() {};
            builder2.exceptionCheck = new Evaluator<Exception, Boolean>() {};
            builder.retryPolicy = new ClientConfig();
            UrlConnectionHttpClient urlConnectionHttpClient2 = new UrlConnectionHttpClient(0);
            // compareAndSet(null, client) stores the new client when the slot is empty. If it
            // fails because another writer already stored one, get() is non-null, the loop ends
            // and the existing client is kept. The loop repeats only while the slot still reads
            // null.
            while (!atomicReference.compareAndSet(null, urlConnectionHttpClient2) && atomicReference.get() == null) {
            }
            // The reference is read again so the returned client is the stored one, whichever
            // writer set it.
            urlConnectionHttpClient = defaultInstance.get();
        }
        return urlConnectionHttpClient;
    }

    public static final class UrlConnectionHttpClientBuilder {
        public CheckoutSource<Object> retryPolicy;

        @Override
        public final String toString() {
            // Only retryPolicy has a value; each other listed setting is appended as the literal
            // text null, giving for example "streamBufferSize=null, connectTimeoutMs=null".
            StringBuilder s = MessageBuilder.newBuilder("UrlConnectionHttpClient.UrlConnectionHttpClientBuilder(retryPolicy=");
            s.append(this.retryPolicy);
            s.append(", streamBufferSize=");
            s.append((Object) null);
            s.append(", connectTimeoutMs=");
            s.append((Object) null);
            s.append(", readTimeoutMs=");
            s.append((Object) null);
            s.append(", connectTimeoutMsSupplier=");
            s.append((Object) null);
            s.append(", readTimeoutMsSupplier=");
            s.append((Object) null);
            s.append(", supportedSslProtocols=");
            s.append((Object) null);
            s.append(", sslContext=");
            s.append((Object) null);
            s.append(")");
            return s.toString();
        }
    }
}
