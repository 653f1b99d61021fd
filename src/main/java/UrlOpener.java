/**
 * Runnable that asks the MIDlet to open url through platformRequest and ignores any exception, so
 * the request can be run from a thread other than the caller's.
 */
public final class UrlOpener implements Runnable {
    public tetrisrevolution midlet;
    public String url;

    @Override public final void run() {
        try {
            this.midlet.platformRequest(this.url);
        } catch (Exception e) {}
    }

    public UrlOpener() {
        this.midlet = new tetrisrevolution();
        this.url = new String();
    }

    public UrlOpener(tetrisrevolution midlet, String url) {
        this.midlet = midlet;
        this.url = url;
    }
}
