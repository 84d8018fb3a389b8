package standin.engine;

/**
 * Part of the engine stand-in (see Engine): what the engine does for one kind of content section.
 * The section [Kind name] is run by the class standin.engine.KindScreen (public, with a public
 * no-argument constructor), so a new screen type is a new class and nothing else.
 */
public interface Screen {

    /**
     * Shows the section through {@link Session#ui} and handles its clicks
     * ({@link Session#await}); returns when the user leaves it (Esc) or the session is stopped.
     */
    void show(Session session, Content.Section section) throws InterruptedException;
}
