/*
 * Holds two boolean flags behind a Lombok builder, with a lazily built shared instance whose flags
 * both start false.
 */
package auth.config;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Builder
@Getter
@EqualsAndHashCode
public final class LibraryConfiguration {

    /**
     * This field is public and mutable, so anything stored here before the first getInstance call
     * is returned instead of the default.
     */
    public static LibraryConfiguration instance;

    public static synchronized LibraryConfiguration getInstance() {
        if (instance==null) {
            synchronized (LibraryConfiguration.class) {
                instance = LibraryConfiguration.builder()
                        .authorizationInCurrentTask(false)
                        .refreshInEnabled(false)
                        .build();
            }
        }
        return instance;
    }

    public boolean authorizationInCurrentTask;

    public boolean refreshInEnabled;
}
