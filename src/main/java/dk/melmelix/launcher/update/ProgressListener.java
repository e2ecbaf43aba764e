/*
 * Receives each status message and progress percent that Updater reports.
 */
package dk.melmelix.launcher.update;

public interface ProgressListener {
    void onProgress(String message, int percent);
}
