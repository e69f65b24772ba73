/*
 * Interface for welcome-screen resources, with a holder for one drawable resource id.
 */
package app.welcome;

public interface WelcomeResource {
    public static final class DrawableRef {
        public DrawableRef(int id) {
            drawableId = id;
        }

        public int drawableId;
    }
}
