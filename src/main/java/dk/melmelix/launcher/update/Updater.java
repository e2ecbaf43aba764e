/*
 * Brings the install folder in line with the manifest. Each listed file resolves to a target under
 * the folder and is kept if its hash or size already matches; otherwise it is downloaded and its
 * SHA-256 is checked. Progress is reported as a percent based on the file's position in the list.
 * The first failure aborts the run with an exception, and the files after it are not processed.
 */
package dk.melmelix.launcher.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Updater {
    private final File installDir;
    private final Manifest manifest;

    public Updater(File installDir, Manifest manifest) {
        this.installDir = installDir;
        this.manifest = manifest;
    }

    public void update(ProgressListener listener) throws Exception {
        if (!installDir.exists()) {
            installDir.mkdirs();
        }

        // Math.max keeps the divisions valid for an empty list, which then reports only the final
        // 100.
        int total = Math.max(1, manifest.getFiles().size());
        int done = 0;

        for (ManifestFile file : manifest.getFiles()) {
            done++;
            // With 4 files, the third gets base 50 and weight 25. With 3 files the weight is 33,
            // so integer division tops out at 99 before the closing 100.
            int basePercent = (done - 1) * 100 / total;
            if (file.getPath().trim().isEmpty()) {
                continue;
            }

            File target = new File(installDir, file.getPath().replace('/', File.separatorChar));
            // Runs before any hashing or writing, so a path that escapes the folder is rejected
            // before anything on disk is touched.
            ensureInsideInstallDir(target, file.getPath());
            if (isCurrent(target, file)) {
                listener.onProgress("OK: " + file.getPath(), done * 100 / total);
                continue;
            }

            listener.onProgress("Downloader: " + file.getPath(), basePercent);
            download(file, target, listener, basePercent, 100 / total);

            if (!file.getSha256().trim().isEmpty()) {
                String actualHash = HashUtil.sha256(target);
                if (!actualHash.equalsIgnoreCase(file.getSha256())) {
                    throw new IllegalStateException("Hash passer ikke for " + file.getPath());
                }
            }
        }

        listener.onProgress("Alle filer er opdateret.", 100);
    }

    /**
     * Canonical paths resolve '..'. Path.startsWith compares whole name elements, so a base of /g
     * accepts /g/a.jar but rejects /g2/a.jar. A path that resolves to the folder itself, such as
     * ".", is also rejected.
     */
    private void ensureInsideInstallDir(File target, String path) throws IOException {
        File base = installDir.getCanonicalFile();
        File resolved = target.getCanonicalFile();
        if (resolved.equals(base) || !resolved.toPath().startsWith(base.toPath())) {
            throw new IllegalStateException("Ugyldig sti i manifest: " + path);
        }
    }

    private boolean isCurrent(File target, ManifestFile file) throws Exception {
        if (!target.exists()) {
            return false;
        }

        if (!file.getSha256().trim().isEmpty()) {
            return HashUtil.sha256(target).equalsIgnoreCase(file.getSha256());
        }

        // Without a hash, a size of 0 or less accepts any existing file; otherwise the file length
        // must match exactly.
        return file.getSize() <= 0 || target.length() == file.getSize();
    }

    private void download(ManifestFile file, File target, ProgressListener listener,
            int basePercent, int weight) throws Exception {
        if (target.getParentFile() != null && !target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }

        URL url = new URL(resolveUrl(file));
        InputStream input = url.openStream();
        FileOutputStream output = null;

        byte[] buffer = new byte[8192];
        long downloaded = 0;
        long size = Math.max(1, file.getSize());
        int read;

        try {
            output = new FileOutputStream(target);
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                downloaded += read;
                if (file.getSize() > 0) {
                    // The long arithmetic avoids overflow on large files. Halfway through a file
                    // with base 50 and weight 25, this gives 62.
                    int percent = basePercent + (int) (downloaded * weight / size);
                    listener.onProgress("Downloader: " + file.getPath(), percent);
                }
            }
        } finally {
            if (output != null) {
                output.close();
            }
            input.close();
        }
    }

    private String resolveUrl(ManifestFile file) {
        if (file.getUrl().startsWith("http://") || file.getUrl().startsWith("https://") || file.getUrl().startsWith("file:")) {
            return file.getUrl();
        }
        // Plain concatenation, so the base URL must end with '/' when the relative path does not
        // start with one.
        return manifest.getBaseUrl() + file.getUrl();
    }
}
