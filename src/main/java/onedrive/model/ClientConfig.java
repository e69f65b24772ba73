/*
 * Holds the authenticator, HTTP provider, task executors, logger and serializer as public fields,
 * and exposes three of them through the AppComponents getters.
 */
package onedrive.model;

import com.onedrive.sdk.serializer.ISerializer;

import onedrive.authentication.Authenticator;
import onedrive.concurrency.TaskExecutors;
import app.provider.AppComponents;
import onedrive.http.HttpProvider;
import app.logging2.AppLogger;

public class ClientConfig implements AppComponents {

    public Authenticator authenticator;
    public HttpProvider httpProvider;
    public TaskExecutors executors;
    public AppLogger logger;
    public ISerializer serializer;

    /**
     * The getter names differ from the field names: getDataSource returns executors, getConfig
     * returns httpProvider, and getNetworkClient returns authenticator.
     */
    @Override
    public final TaskExecutors getDataSource() {
        return this.executors;
    }

    @Override
    public final HttpProvider getConfig() {
        return this.httpProvider;
    }

    @Override
    public final Authenticator getNetworkClient() {
        return this.authenticator;
    }

    /**
     * Throws NullPointerException named after the first null among authenticator, executors,
     * httpProvider and serializer, checked in that order; logger is not checked and may stay null.
     */
    public final void checkRequiredFields() {
        if (authenticator == null) {
            throw new NullPointerException("Authenticator");
        }
        if (executors == null) {
            throw new NullPointerException("Executors");
        }
        if (httpProvider == null) {
            throw new NullPointerException("HttpProvider");
        }
        if (serializer == null) {
            throw new NullPointerException("Serializer");
        }
    }
}
