package dk.melmelix.launcher.update;

public class ManifestFile {
    private final String path;
    private final String url;
    private final String sha256;
    private final long size;

    public ManifestFile(String path, String url, String sha256, long size) {
        this.path = path;
        this.url = url;
        this.sha256 = sha256;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getSha256() {
        return sha256;
    }

    public long getSize() {
        return size;
    }
}
