package at.tuwien.hoppla.client.utils;

/**
 * Turns done and total counts into a percentage that never goes back during a run.
 */
public class ProgressCounter {

    private int progress;

    /**
     * @return the progress in percent (0-100), at least the last progress given since the reset
     */
    public int getProgress(long done, long total) {
        int current = total <= 0 ? 100 : (int) Math.min(100, done * 100 / total);
        progress = Math.max(progress, current);
        return progress;
    }

    public void resetCounter() {
        progress = 0;
    }
}
