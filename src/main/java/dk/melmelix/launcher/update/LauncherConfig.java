/*
 * Keeps the launcher's persistent settings in a properties file under the APPDATA folder: install
 * folder, account session and Java command. load() starts from the field defaults and overrides
 * only the keys present in the file, and save() writes every field back. setUsername and applyAuth
 * change the account fields together. hasOnlineSession decides the user type that ProcessLauncher
 * puts into the launch arguments.
 */
package dk.melmelix.launcher.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.UUID;

public class LauncherConfig {
    private static final File CONFIG_DIR = new File(System.getenv("APPDATA"), ".sommerclient-launcher");
    private static final File CONFIG_FILE = new File(CONFIG_DIR, "launcher.properties");
    private static final String DEFAULT_MANIFEST_URL = "https://updates.example/manifest.json";

    private String manifestUrl = "";
    private File installDir = new File(System.getenv("APPDATA"), ".sommerclient");
    private String username = "Sommer";
    /**
     * Offline uuid: a name-based UUID of the default username with its dashes removed, so 36
     * characters become 32 hex digits.
     */
    private String uuid = UUID.nameUUIDFromBytes("Sommer".getBytes()).toString().replace("-", "");
    /**
     * "0" marks that there is no real token, and hasOnlineSession treats it as offline.
     */
    private String accessToken = "0";
    private String refreshToken = "";
    private long expiresAt = 0;
    private String javaPath = "java";

    public static LauncherConfig load() {
        LauncherConfig config = new LauncherConfig();
        if (!CONFIG_FILE.exists()) {
            return config;
        }

        Properties properties = new Properties();
        try {
            FileInputStream input = new FileInputStream(CONFIG_FILE);
            try {
                properties.load(input);
            } finally {
                input.close();
            }

            // Fields are assigned only after the whole file has loaded, so a read failure caught
            // below leaves every field at its default. A missing key keeps the current default.
            config.manifestUrl = properties.getProperty("manifestUrl", config.manifestUrl);
            config.installDir = new File(properties.getProperty("installDir", config.installDir.getAbsolutePath()));
            config.username = properties.getProperty("username", config.username);
            config.uuid = properties.getProperty("uuid", config.uuid);
            config.accessToken = properties.getProperty("accessToken", config.accessToken);
            config.refreshToken = properties.getProperty("refreshToken", config.refreshToken);
            config.expiresAt = parseLong(properties.getProperty("expiresAt"), config.expiresAt);
            config.javaPath = properties.getProperty("javaPath", config.javaPath);
        } catch (Exception ignored) {
        }
        return config;
    }

    public void save() {
        if (!CONFIG_DIR.exists()) {
            CONFIG_DIR.mkdirs();
        }

        Properties properties = new Properties();
        properties.setProperty("manifestUrl", manifestUrl);
        properties.setProperty("installDir", installDir.getAbsolutePath());
        properties.setProperty("username", username);
        properties.setProperty("uuid", uuid);
        properties.setProperty("accessToken", accessToken);
        properties.setProperty("refreshToken", refreshToken);
        properties.setProperty("expiresAt", String.valueOf(expiresAt));
        properties.setProperty("javaPath", javaPath);

        try {
            FileOutputStream output = new FileOutputStream(CONFIG_FILE);
            try {
                properties.store(output, "SommerClient launcher settings");
            } finally {
                output.close();
            }
        } catch (Exception ignored) {
        }
    }

    public String getManifestUrl() {
        return manifestUrl;
    }

    /**
     * Resolution order is the system property, then the environment variable, then the saved
     * value, then the built-in default. Whitespace-only values count as unset, and the chosen
     * value is returned trimmed.
     */
    public String getEffectiveManifestUrl() {
        String fromProperty = System.getProperty("sommerclient.manifestUrl");
        if (fromProperty == null || fromProperty.trim().isEmpty()) {
            fromProperty = System.getenv("SOMMERCLIENT_MANIFEST_URL");
        }
        if (fromProperty != null && !fromProperty.trim().isEmpty()) {
            return fromProperty.trim();
        }

        if (manifestUrl == null || manifestUrl.trim().isEmpty()) {
            return DEFAULT_MANIFEST_URL;
        }

        return manifestUrl.trim();
    }

    public void setManifestUrl(String manifestUrl) {
        this.manifestUrl = manifestUrl;
    }

    public File getInstallDir() {
        return installDir;
    }

    public void setInstallDir(File installDir) {
        this.installDir = installDir;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        // A null or blank name becomes the default name. A non-blank name is kept untrimmed.
        if (username == null || username.trim().isEmpty()) {
            username = "Sommer";
        }

        // Only a real change resets the session: the tokens and expiry are cleared and a fresh
        // offline uuid is derived from the new name, so the old token is not kept for another
        // name. Setting the same name keeps the session.
        if (!username.equals(this.username)) {
            accessToken = "0";
            refreshToken = "";
            expiresAt = 0;
            uuid = UUID.nameUUIDFromBytes(username.getBytes()).toString().replace("-", "");
        }

        this.username = username;
    }

    public String getUuid() {
        return uuid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The session counts as online only when the token is non-null, not "0" and not blank, and
     * expiresAt, in epoch milliseconds, is later than now. An expiry 1000 ms in the past gives
     * false.
     */
    public boolean hasOnlineSession() {
        return accessToken != null
                && !"0".equals(accessToken)
                && !accessToken.trim().isEmpty()
                && expiresAt > System.currentTimeMillis();
    }

    public String getUserType() {
        return hasOnlineSession() ? "mojang" : "legacy";
    }

    /**
     * Replaces the name, uuid, both tokens and the expiry from the auth result. Nothing is
     * persisted until save() runs.
     */
    public void applyAuth(MinecraftAuthResult result) {
        username = result.getUsername();
        uuid = result.getUuid();
        accessToken = result.getAccessToken();
        refreshToken = result.getRefreshToken();
        expiresAt = result.getExpiresAt();
    }

    public String getJavaPath() {
        return javaPath;
    }

    /**
     * Null or unparseable input such as "abc" returns the fallback instead of throwing.
     */
    private static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (Exception ignored) {
            return fallback;
        }
    }
}
