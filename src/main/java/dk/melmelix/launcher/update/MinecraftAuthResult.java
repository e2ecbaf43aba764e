package dk.melmelix.launcher.update;

public class MinecraftAuthResult {
    private final String username;
    private final String uuid;
    private final String accessToken;
    private final String refreshToken;
    private final long expiresAt;

    public MinecraftAuthResult(String username, String uuid, String accessToken, String refreshToken, long expiresAt) {
        this.username = username;
        this.uuid = uuid;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresAt = expiresAt;
    }

    public String getUsername() {
        return username;
    }

    public String getUuid() {
        return uuid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}
