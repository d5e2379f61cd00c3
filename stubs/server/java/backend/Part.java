/* Part of the backend stand-in (see Backend): one area's state and paths. */
package backend;

public abstract class Part {
    protected final Backend b;

    protected Part(Backend b) {
        this.b = b;
    }

    /** Reload this part's state from b.seed. */
    abstract void reset();
}
