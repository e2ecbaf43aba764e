// Stand-in for the game (a Minecraft 1.8.8 client), which is not rebuilt here. The update host
// stand-in serves it as bin/sommerclient.jar. It records how it was started in launch-args.txt in
// its working folder (Spilmappe) and exits.
package stubs;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class GameStandIn {
    public static void main(String[] args) throws Exception {
        StringBuilder record = new StringBuilder("cp: " + System.getProperty("java.class.path") + "\n");
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            record.append("jvm: ").append(arg).append('\n');
        }
        for (String arg : args) {
            record.append("arg: ").append(arg).append('\n');
        }
        Path temp = Paths.get("launch-args.txt.tmp");
        Files.write(temp, record.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(temp, Paths.get("launch-args.txt"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
