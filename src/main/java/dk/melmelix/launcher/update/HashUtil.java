/*
 * Computes a file's SHA-256 digest by streaming it in 8 KB reads and returns it as lowercase hex;
 * Updater compares this text case-insensitively with manifest hashes.
 */
package dk.melmelix.launcher.update;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class HashUtil {
    public static String sha256(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        FileInputStream input = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        int read;

        try {
            while ((read = input.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            input.close();
        }

        byte[] hash = digest.digest();
        StringBuilder text = new StringBuilder();
        for (byte item : hash) {
            // Masking with 0xff maps a negative byte to 0–255, so -1 gives "ff"; 10 gives "a",
            // which is padded to "0a" to keep 64 characters for 32 bytes.
            String hex = Integer.toHexString(item & 0xff);
            if (hex.length() == 1) {
                text.append('0');
            }
            text.append(hex);
        }
        return text.toString();
    }
}
