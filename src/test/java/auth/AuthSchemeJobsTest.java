/*
 * Round-trips the auth schemes through Gson and Java serialisation and checks
 * LibraryConfiguration's shared instance. javaRoundTrip writes a value to an in-memory object
 * stream and reads a new object back, so equality and hashCode are compared across a real copy.
 * The configuration test sets the public static instance field directly. It resets that field to
 * null at the end, so later tests get the defaults again.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import auth.config.LibraryConfiguration;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 130: auth scheme model (serialisable Bearer and PoP schemes, library configuration). */
@RunWith(RobolectricTestRunner.class)
public class AuthSchemeJobsTest {

    /**
     * Each value occurs once in the string, so replacing "n1" later changes only the nonce.
     */
    private static final String POP_JSON = "{\"name\":\"PoP\",\"http_method\":\"POST\","
            + "\"url\":\"https://example.invalid/api\",\"nonce\":\"n1\",\"client_claims\":\"{}\"}";

    @SuppressWarnings("unchecked")
    private static <T> T javaRoundTrip(T value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before the bytes are read, which flushes everything that was
        // written.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (T) in.readObject();
        }
    }

    @Test
    public void schemesSurviveJsonAndJavaSerialisationAndKeepTheirIdentity() throws Exception {
        Gson gson = new Gson();
        PopScheme pop = gson.fromJson(POP_JSON, PopScheme.class);
        assertEquals("PoP", pop.getName());
        // Gson writes the same keys back, and the scheme read again equals the original.
        JsonObject written = gson.toJsonTree(pop).getAsJsonObject();
        // The keys checked are the snake_case names from POP_JSON, so Gson writes each field under
        // the name the JSON gave it.
        assertEquals("POST", written.get("http_method").getAsString());
        assertEquals("n1", written.get("nonce").getAsString());
        assertEquals("PoP", written.get("name").getAsString());
        assertEquals(pop, gson.fromJson(written, PopScheme.class));

        // Java serialisation keeps the fields; a differing field breaks equality.
        PopScheme copy = javaRoundTrip(pop);
        assertEquals(pop, copy);
        assertEquals(pop.hashCode(), copy.hashCode());
        assertNotEquals(pop, gson.fromJson(POP_JSON.replace("n1", "n2"), PopScheme.class));

        BearerScheme bearer = javaRoundTrip(new BearerScheme());
        assertEquals("Bearer", bearer.getName());
        assertEquals(new BearerScheme(), bearer);
        assertEquals("Bearer", gson.toJsonTree(bearer).getAsJsonObject().get("name").getAsString());
        // Schemes of different kinds are never equal, in either direction.
        assertFalse(bearer.equals(pop));
        assertFalse(pop.equals(bearer));
    }

    @Test
    public void libraryConfigurationDefaultsAndKeepsAnAssignedInstance() {
        // With the field null, getInstance builds a default configuration with both flags off and
        // keeps it, as the assertSame below shows.
        LibraryConfiguration.instance = null;
        LibraryConfiguration defaults = LibraryConfiguration.getInstance();
        assertFalse(defaults.isAuthorizationInCurrentTask());
        assertFalse(defaults.isRefreshInEnabled());
        assertSame(defaults, LibraryConfiguration.getInstance());

        LibraryConfiguration custom = LibraryConfiguration.builder()
                .authorizationInCurrentTask(true).refreshInEnabled(true).build();
        // An assigned instance is returned as it is, not replaced by defaults.
        LibraryConfiguration.instance = custom;
        assertSame(custom, LibraryConfiguration.getInstance());
        assertTrue(LibraryConfiguration.getInstance().isRefreshInEnabled());
        LibraryConfiguration.instance = null;
    }
}
