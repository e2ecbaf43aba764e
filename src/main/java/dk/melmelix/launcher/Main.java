package dk.melmelix.launcher;

import dk.melmelix.launcher.ui.LauncherFrame;

import javax.swing.SwingUtilities;

public class Main {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new LauncherFrame().setVisible(true);
            }
        });
    }
}
