package at.tuwien.hoppla.client.api.migration;

/**
 * Told the progress of a download.
 */
public interface DownloadMonitor {

    void start(String source, String destination, long totalSize);

    /**
     * @param received the number of bytes received so far
     */
    void progress(long received);

    boolean isCanceled();
}
