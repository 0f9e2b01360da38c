/**
 * Receives the status of a download: Downloader calls it on its listener.
 */
public interface Updatable {
    void notifyListener(int state, int data);
}
