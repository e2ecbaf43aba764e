package dk.melmelix.launcher.update;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Microsoft device-code login followed by Xbox Live, XSTS and Minecraft's login. The system
 * property sommerclient.authUrl sends every call to another base, keeping each call's path.
 */
public class MicrosoftAuthService {
    private static final String LOGIN_HOST = "https://login.microsoftonline.com";
    private static final String XBOX_HOST = "https://user.auth.xboxlive.com";
    private static final String XSTS_HOST = "https://xsts.auth.xboxlive.com";
    private static final String MINECRAFT_HOST = "https://api.minecraftservices.com";
    private static final String FORM = "application/x-www-form-urlencoded";
    private static final String JSON = "application/json";

    public DeviceCodeResponse requestDeviceCode() throws Exception {
        Map<String, Object> json = call("Microsoft kode", url(LOGIN_HOST, "/consumers/oauth2/v2.0/devicecode"), FORM,
                "client_id=" + encode(MicrosoftAuthConfig.CLIENT_ID) + "&scope=" + encode("XboxLive.signin offline_access"), null);
        return new DeviceCodeResponse(text(json, "device_code"), text(json, "user_code"),
                text(json, "verification_uri"), ManifestParser.longValue(json.get("interval"), 5));
    }

    /**
     * Blocks until the user has entered the code, then signs in to Xbox Live and Minecraft.
     */
    public MinecraftAuthResult loginWithDeviceCode(DeviceCodeResponse code, ProgressListener listener) throws Exception {
        Map<String, Object> microsoft = pollToken(code);

        listener.onProgress("Logger ind på Xbox Live...", 40);
        Map<String, Object> xbox = call("Xbox Live", url(XBOX_HOST, "/user/authenticate"), JSON,
                "{\"Properties\":{\"AuthMethod\":\"RPS\",\"SiteName\":\"user.auth.xboxlive.com\",\"RpsTicket\":\"d="
                        + text(microsoft, "access_token") + "\"},\"RelyingParty\":\"http://auth.xboxlive.com\",\"TokenType\":\"JWT\"}", null);

        listener.onProgress("Henter XSTS token...", 55);
        Map<String, Object> xsts = call("XSTS", url(XSTS_HOST, "/xsts/authorize"), JSON,
                "{\"Properties\":{\"SandboxId\":\"RETAIL\",\"UserTokens\":[\"" + text(xbox, "Token")
                        + "\"]},\"RelyingParty\":\"rp://api.minecraftservices.com/\",\"TokenType\":\"JWT\"}", null);

        listener.onProgress("Logger ind på Minecraft...", 70);
        Map<String, Object> minecraft = call("Minecraft login", url(MINECRAFT_HOST, "/authentication/login_with_xbox"), JSON,
                "{\"identityToken\":\"XBL3.0 x=" + userHash(xsts) + ";" + text(xsts, "Token") + "\"}", null);
        String accessToken = text(minecraft, "access_token");

        listener.onProgress("Henter Minecraft profil...", 85);
        Map<String, Object> profile = call("Minecraft profil", url(MINECRAFT_HOST, "/minecraft/profile"), null, null, accessToken);

        return new MinecraftAuthResult(text(profile, "name"), text(profile, "id"), accessToken, text(microsoft, "refresh_token"),
                System.currentTimeMillis() + ManifestParser.longValue(minecraft.get("expires_in"), 0) * 1000);
    }

    private Map<String, Object> pollToken(DeviceCodeResponse code) throws Exception {
        String body = "grant_type=" + encode("urn:ietf:params:oauth:grant-type:device_code")
                + "&client_id=" + encode(MicrosoftAuthConfig.CLIENT_ID) + "&device_code=" + encode(code.deviceCode);
        long interval = code.interval;
        while (true) {
            Thread.sleep(interval * 1000);
            HttpURLConnection connection = open(url(LOGIN_HOST, "/consumers/oauth2/v2.0/token"), FORM, body, null);
            Map<String, Object> json = readJson(connection);
            if (connection.getResponseCode() < 400) {
                return json;
            }

            String error = text(json, "error");
            if ("slow_down".equals(error)) {
                interval += 5;
            } else if ("authorization_declined".equals(error)) {
                throw new IOException("Microsoft login blev afvist.");
            } else if ("expired_token".equals(error)) {
                throw new IOException("Microsoft koden er udløbet.");
            } else if (!"authorization_pending".equals(error)) {
                throw new IOException("Microsoft token fejlede: HTTP " + connection.getResponseCode() + " " + error);
            }
        }
    }

    private static Map<String, Object> call(String step, String url, String contentType, String body, String bearer) throws Exception {
        HttpURLConnection connection = open(url, contentType, body, bearer);
        if (connection.getResponseCode() >= 400) {
            throw new IOException(step + " fejlede: HTTP " + connection.getResponseCode());
        }
        return readJson(connection);
    }

    private static HttpURLConnection open(String url, String contentType, String body, String bearer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Accept", JSON);
        if (bearer != null) {
            connection.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream output = connection.getOutputStream();
            try {
                output.write(body.getBytes("UTF-8"));
            } finally {
                output.close();
            }
        }
        return connection;
    }

    private static Map<String, Object> readJson(HttpURLConnection connection) throws Exception {
        InputStream input = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        Object parsed = input == null ? null : new ManifestParser.MiniJson(ManifestParser.readText(input)).parse();
        return parsed instanceof Map ? (Map<String, Object>) parsed : Collections.<String, Object>emptyMap();
    }

    private static String userHash(Map<String, Object> xsts) {
        try {
            Map<String, Object> claims = (Map<String, Object>) xsts.get("DisplayClaims");
            return text((Map<String, Object>) ((List<Object>) claims.get("xui")).get(0), "uhs");
        } catch (RuntimeException error) {
            throw new IllegalStateException("XSTS svar mangler uhs.");
        }
    }

    private static String url(String host, String path) {
        String base = System.getProperty("sommerclient.authUrl");
        return (base == null || base.trim().isEmpty() ? host : base.trim()) + path;
    }

    private static String text(Map<String, Object> json, String key) {
        return ManifestParser.string(json.get(key), "");
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    public static class DeviceCodeResponse {
        private final String deviceCode;
        private final String userCode;
        private final String verificationUri;
        private final long interval;

        private DeviceCodeResponse(String deviceCode, String userCode, String verificationUri, long interval) {
            this.deviceCode = deviceCode;
            this.userCode = userCode;
            this.verificationUri = verificationUri;
            this.interval = interval;
        }

        public String getUserCode() {
            return userCode;
        }

        public String getVerificationUri() {
            return verificationUri;
        }
    }
}
