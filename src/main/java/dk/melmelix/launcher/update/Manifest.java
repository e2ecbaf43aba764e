/*
 * Bundles a parsed update manifest: version, title, the base URL that Updater prepends to relative
 * file URLs, the launch settings and the files to sync. The file list is copied on construction
 * and exposed read-only, so Updater iterates over a fixed list.
 */
package dk.melmelix.launcher.update;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Manifest {
    private final String version;
    private final String title;
    private final String baseUrl;
    private final LaunchConfig launchConfig;
    private final List<ManifestFile> files;

    public Manifest(String version, String title, String baseUrl, LaunchConfig launchConfig, List<ManifestFile> files) {
        this.version = version;
        this.title = title;
        this.baseUrl = baseUrl;
        this.launchConfig = launchConfig;
        this.files = new ArrayList<ManifestFile>(files);
    }

    public String getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public LaunchConfig getLaunchConfig() {
        return launchConfig;
    }

    public List<ManifestFile> getFiles() {
        return Collections.unmodifiableList(files);
    }
}
