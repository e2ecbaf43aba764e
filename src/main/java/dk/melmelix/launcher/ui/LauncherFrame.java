/*
 * A borderless Swing window for a game launcher, with a draggable title bar, a sidebar that
 * switches between a home page and a settings page, and a status/progress footer shared by both
 * pages. The text fields and action buttons are single instances held in fields, so the builders
 * wire listeners onto them once and later code reads or disables the same objects. Starting the
 * game, checking for updates and signing in each save or read the shared LauncherConfig, lock the
 * controls and do their slow work on a SwingWorker thread. That worker reports progress through
 * setStatus and setProgressValue, which hand every change back to the event thread, and unlocks
 * the controls in done().
 */
package dk.melmelix.launcher.ui;

import dk.melmelix.launcher.update.LauncherConfig;
import dk.melmelix.launcher.update.Manifest;
import dk.melmelix.launcher.update.ManifestParser;
import dk.melmelix.launcher.update.MicrosoftAuthService;
import dk.melmelix.launcher.update.MinecraftAuthResult;
import dk.melmelix.launcher.update.ProcessLauncher;
import dk.melmelix.launcher.update.ProgressListener;
import dk.melmelix.launcher.update.Updater;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class LauncherFrame extends JFrame {
    /**
     * Fixed dark palette shared by the frame builders and the static nested painters; the nested
     * classes can read these because they are static members of the same outer class.
     */
    private static final Color BG = new Color(10, 12, 17);
    private static final Color TOP = new Color(14, 16, 22);
    private static final Color SIDEBAR = new Color(13, 15, 21);
    private static final Color CARD = new Color(22, 26, 34);
    private static final Color CARD_DARK = new Color(15, 18, 25);
    private static final Color FIELD = new Color(11, 14, 20);
    private static final Color TEXT = new Color(244, 247, 252);
    private static final Color MUTED = new Color(156, 166, 184);
    private static final Color ORANGE = new Color(255, 132, 24);
    private static final Color GREEN = new Color(35, 218, 113);

    /**
     * Loaded once in the constructor; every save, update and login reads or writes this one
     * object.
     */
    private final LauncherConfig config;
    /**
     * Pages are registered under the keys "home" and "settings", and showPage must use the same
     * strings.
     */
    private final CardLayout pages = new CardLayout();
    private final JPanel pagePanel = new JPanel(pages);
    private final JTextField installField = new JTextField();
    private final JTextField usernameField = new JTextField();
    private final JLabel accountLabel = new JLabel();
    private final JLabel statusLabel = new JLabel("Klar");
    private final JProgressBar progressBar = new JProgressBar(0, 100);

    private final JButton playButton = new ActionButton("Start spil", GREEN, Color.BLACK, 18, 18);
    private final JButton loginButton = new ActionButton("Log ind med Microsoft", new Color(38, 44, 55), TEXT, 14, 14);
    private final JButton updateButton = new ActionButton("Søg efter opdateringer", new Color(38, 44, 55), TEXT, 14, 14);
    private final JButton saveSettingsButton = new ActionButton("Gem indstillinger", ORANGE, Color.BLACK, 14, 14);
    private final JButton homeNav = new NavButton("Hjem");
    private final JButton settingsNav = new NavButton("Indstillinger");

    /**
     * Pointer position inside the title bar at the last press, used as the offset while the window
     * is dragged.
     */
    private Point dragStart;

    public LauncherFrame() {
        super("SommerClient Launcher");
        // Loaded before any widget is filled, because the field texts and the account label below
        // are read from it.
        this.config = LauncherConfig.load();

        // Must come before pack(), since pack makes the frame displayable and a displayable frame
        // cannot change its decoration.
        setUndecorated(true);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(980, 620));
        setLocationRelativeTo(null);
        setIconImage(createIcon());

        // Fields are filled before buildContent so the settings page shows the stored values as
        // soon as it is built.
        installField.setText(config.getInstallDir().getAbsolutePath());
        usernameField.setText(config.getUsername());

        updateAccountLabel();
        setContentPane(buildContent());
        pack();
        // Centred a second time because only now, after pack, does the frame have its real size;
        // the earlier call could only use the minimum size.
        setLocationRelativeTo(null);
    }

    private JPanel buildContent() {
        JPanel root = new JPanel(new BorderLayout());
        root.setBackground(BG);

        root.add(buildTitleBar(), BorderLayout.NORTH);
        root.add(buildShell(), BorderLayout.CENTER);
        return root;
    }

    private JPanel buildTitleBar() {
        JPanel bar = new JPanel(new BorderLayout());
        bar.setBackground(TOP);
        bar.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 8));

        JLabel title = new JLabel("  SommerClient");
        // The icon is drawn at 64x64 and scaled to 18x18 for the label; createIcon is called again
        // here rather than reusing the frame icon.
        title.setIcon(new ImageIcon(createIcon().getScaledInstance(18, 18, Image.SCALE_SMOOTH)));
        title.setForeground(TEXT);
        title.setFont(new Font("SansSerif", Font.BOLD, 13));

        JPanel controls = new JPanel(new GridBagLayout());
        controls.setOpaque(false);
        JButton minimize = new WindowButton("-");
        minimize.addActionListener(event -> setState(JFrame.ICONIFIED));
        JButton close = new WindowButton("x");
        // The window has no native decoration, so these two buttons replace the system minimise
        // and close controls.
        close.addActionListener(event -> dispose());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        controls.add(minimize, c);
        c.gridx = 1;
        controls.add(close, c);

        bar.add(title, BorderLayout.WEST);
        bar.add(controls, BorderLayout.EAST);

        bar.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                // Stored in the bar's own coordinates, so it is the grabbed point's offset from
                // the bar's corner.
                dragStart = event.getPoint();
            }
        });
        bar.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent event) {
                if (dragStart != null) {
                    Point p = event.getLocationOnScreen();
                    // Subtracting the press offset keeps the grabbed point under the pointer:
                    // pressed at (100, 10) and dragged to screen (600, 300), the window moves to
                    // (500, 290).
                    setLocation(p.x - dragStart.x, p.y - dragStart.y);
                }
            }
        });

        return bar;
    }

    private JPanel buildShell() {
        JPanel shell = new JPanel(new BorderLayout());
        shell.setBackground(BG);

        JPanel sidebar = new JPanel(new GridBagLayout());
        sidebar.setBackground(SIDEBAR);
        // Only the width of 84 matters; in the WEST slot of a BorderLayout the height is stretched
        // to the shell's height anyway.
        sidebar.setPreferredSize(new Dimension(84, 1));
        sidebar.setBorder(BorderFactory.createEmptyBorder(20, 12, 20, 12));

        homeNav.addActionListener(event -> showPage("home"));
        settingsNav.addActionListener(event -> showPage("settings"));

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 10, 0);
        sidebar.add(homeNav, c);
        c.gridy = 1;
        sidebar.add(settingsNav, c);
        c.gridy = 2;
        c.weighty = 1;
        // An empty label with weighty 1 takes all spare vertical space, which keeps the two nav
        // buttons pinned to the top.
        sidebar.add(new JLabel(), c);

        shell.add(sidebar, BorderLayout.WEST);

        pagePanel.setOpaque(false);
        pagePanel.add(buildHomePage(), "home");
        pagePanel.add(buildSettingsPage(), "settings");
        // statusLabel and progressBar are single instances, so one footer sits under both pages.
        JPanel main = new JPanel(new BorderLayout());
        main.setOpaque(false);
        main.add(pagePanel, BorderLayout.CENTER);
        JPanel footer = buildFooter();
        footer.setBorder(BorderFactory.createEmptyBorder(0, 26, 22, 26));
        main.add(footer, BorderLayout.SOUTH);
        shell.add(main, BorderLayout.CENTER);
        // Called after both pages exist, so the card is shown and the nav buttons get their
        // selected state from the start.
        showPage("home");
        return shell;
    }

    private JPanel buildHomePage() {
        JPanel page = new JPanel(new BorderLayout());
        page.setBackground(BG);
        page.setBorder(BorderFactory.createEmptyBorder(26, 26, 22, 26));

        JLabel heading = new JLabel("Velkommen tilbage");
        heading.setForeground(TEXT);
        heading.setFont(new Font("SansSerif", Font.BOLD, 24));

        // accountLabel is a field, so later calls to updateAccountLabel change this label on the
        // home page.
        accountLabel.setForeground(MUTED);
        accountLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));

        JPanel header = new JPanel(new BorderLayout());
        header.setOpaque(false);
        header.add(heading, BorderLayout.NORTH);
        header.add(accountLabel, BorderLayout.SOUTH);
        page.add(header, BorderLayout.NORTH);

        JPanel center = new JPanel(new GridBagLayout());
        center.setOpaque(false);
        center.setBorder(BorderFactory.createEmptyBorder(22, 0, 20, 0));

        JPanel hero = new HeroPanel();
        hero.setLayout(new GridBagLayout());
        hero.setBorder(BorderFactory.createEmptyBorder(34, 42, 34, 42));

        JLabel version = new JLabel("SommerClient 1.8.8");
        version.setForeground(TEXT);
        version.setFont(new Font("SansSerif", Font.BOLD, 30));

        JLabel info = new JLabel("Performance, mods og auto updates samlet ét sted.");
        info.setForeground(MUTED);
        info.setFont(new Font("SansSerif", Font.PLAIN, 15));

        // Both buttons share runUpdate; only the play button passes true, so only it launches the
        // game after updating.
        playButton.addActionListener(event -> runUpdate(true));
        loginButton.addActionListener(event -> runMicrosoftLogin());
        updateButton.addActionListener(event -> runUpdate(false));

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 6, 0);
        hero.add(version, c);
        c.gridy = 1;
        c.insets = new Insets(0, 0, 30, 0);
        hero.add(info, c);
        c.gridy = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Adds 120 px to the play button's width so it stands out from the smaller buttons below
        // it.
        c.ipadx = 120;
        c.insets = new Insets(0, 0, 14, 0);
        hero.add(playButton, c);

        JPanel smallRow = new JPanel(new GridBagLayout());
        smallRow.setOpaque(false);
        GridBagConstraints row = new GridBagConstraints();
        row.gridx = 0;
        row.gridy = 0;
        row.fill = GridBagConstraints.HORIZONTAL;
        // Both buttons get weightx 1, so the spare width in the row is split evenly between them.
        row.weightx = 1;
        row.insets = new Insets(0, 0, 0, 10);
        smallRow.add(loginButton, row);
        row.gridx = 1;
        row.insets = new Insets(0, 0, 0, 0);
        smallRow.add(updateButton, row);
        // The same constraints object is reused, so ipadx and insets are reset here; fill stays
        // HORIZONTAL so the button row spans the hero's width.
        c.gridy = 3;
        c.ipadx = 0;
        c.insets = new Insets(0, 0, 0, 0);
        hero.add(smallRow, c);

        GridBagConstraints heroConstraints = new GridBagConstraints();
        heroConstraints.gridx = 0;
        heroConstraints.gridy = 0;
        heroConstraints.fill = GridBagConstraints.BOTH;
        heroConstraints.weightx = 1;
        heroConstraints.weighty = 1;
        center.add(hero, heroConstraints);
        page.add(center, BorderLayout.CENTER);

        return page;
    }

    private JPanel buildSettingsPage() {
        JPanel page = new JPanel(new BorderLayout());
        page.setBackground(BG);
        page.setBorder(BorderFactory.createEmptyBorder(26, 26, 22, 26));

        JLabel heading = new JLabel("Indstillinger");
        heading.setForeground(TEXT);
        heading.setFont(new Font("SansSerif", Font.BOLD, 24));
        JLabel sub = new JLabel("Launcher, konto og opdateringer.");
        sub.setForeground(MUTED);
        sub.setFont(new Font("SansSerif", Font.PLAIN, 14));

        JPanel top = new JPanel(new BorderLayout());
        top.setOpaque(false);
        top.add(heading, BorderLayout.NORTH);
        top.add(sub, BorderLayout.SOUTH);
        page.add(top, BorderLayout.NORTH);

        JPanel panel = new RoundedPanel(CARD, 22);
        panel.setLayout(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(26, 28, 26, 28));

        // Rows 0 to 2 use two columns, label on the left and value or field on the right; the note
        // in row 3 spans both columns.
        addInfoRow(panel, 0, "Opdateringer", "Automatisk");
        addRow(panel, 1, "Navn i offline mode", usernameField);
        addRow(panel, 2, "Spilmappe", installField);
        JLabel note = new JLabel("<html>SommerClient henter opdateringer automatisk, når du trykker Start spil eller Søg efter opdateringer. Spilmappe er hvor launcheren installerer filerne.</html>");
        note.setForeground(MUTED);
        note.setFont(new Font("SansSerif", Font.PLAIN, 13));
        GridBagConstraints noteConstraints = new GridBagConstraints();
        noteConstraints.gridx = 0;
        noteConstraints.gridy = 3;
        noteConstraints.gridwidth = 2;
        noteConstraints.fill = GridBagConstraints.HORIZONTAL;
        noteConstraints.weightx = 1;
        noteConstraints.insets = new Insets(8, 0, 18, 0);
        panel.add(note, noteConstraints);
        // Saving writes both fields to the config at once; the status text is posted to the event
        // thread and appears in the shared footer.
        saveSettingsButton.addActionListener(event -> {
            saveFields();
            setStatus("Indstillinger gemt.");
        });
        GridBagConstraints saveConstraints = new GridBagConstraints();
        saveConstraints.gridx = 1;
        // Column 1 with an EAST anchor puts the save button under the right edge of the fields.
        saveConstraints.gridy = 4;
        saveConstraints.anchor = GridBagConstraints.EAST;
        panel.add(saveSettingsButton, saveConstraints);

        page.add(panel, BorderLayout.CENTER);
        return page;
    }

    private JPanel buildFooter() {
        JPanel footer = new JPanel(new BorderLayout(0, 8));
        footer.setOpaque(false);
        statusLabel.setForeground(MUTED);
        statusLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        progressBar.setStringPainted(true);
        progressBar.setForeground(ORANGE);
        progressBar.setBackground(new Color(36, 41, 50));
        progressBar.setBorder(BorderFactory.createEmptyBorder());
        footer.add(statusLabel, BorderLayout.NORTH);
        footer.add(progressBar, BorderLayout.SOUTH);
        return footer;
    }

    /**
     * Styles the passed field in place, so the shared field objects get their look here and not
     * where they are declared.
     */
    private void addRow(JPanel panel, int y, String label, JTextField field) {
        JLabel title = new JLabel(label);
        title.setForeground(MUTED);
        title.setFont(new Font("SansSerif", Font.BOLD, 13));

        field.setForeground(TEXT);
        field.setBackground(FIELD);
        field.setCaretColor(TEXT);
        field.setFont(new Font("SansSerif", Font.PLAIN, 13));
        field.setBorder(BorderFactory.createEmptyBorder(10, 12, 10, 12));

        GridBagConstraints labelConstraints = new GridBagConstraints();
        labelConstraints.gridx = 0;
        labelConstraints.gridy = y;
        labelConstraints.anchor = GridBagConstraints.WEST;
        labelConstraints.insets = new Insets(0, 0, 14, 18);
        panel.add(title, labelConstraints);

        GridBagConstraints fieldConstraints = new GridBagConstraints();
        fieldConstraints.gridx = 1;
        fieldConstraints.gridy = y;
        fieldConstraints.anchor = GridBagConstraints.WEST;
        fieldConstraints.insets = new Insets(0, 0, 14, 18);
        fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        fieldConstraints.weightx = 1;
        panel.add(field, fieldConstraints);
    }

    private void addInfoRow(JPanel panel, int y, String label, String value) {
        JLabel title = new JLabel(label);
        title.setForeground(MUTED);
        title.setFont(new Font("SansSerif", Font.BOLD, 13));

        JLabel status = new JLabel(value);
        status.setForeground(GREEN);
        status.setFont(new Font("SansSerif", Font.BOLD, 13));

        GridBagConstraints labelConstraints = new GridBagConstraints();
        labelConstraints.gridx = 0;
        labelConstraints.gridy = y;
        labelConstraints.anchor = GridBagConstraints.WEST;
        labelConstraints.insets = new Insets(0, 0, 14, 18);
        panel.add(title, labelConstraints);

        GridBagConstraints valueConstraints = new GridBagConstraints();
        valueConstraints.gridx = 1;
        valueConstraints.gridy = y;
        valueConstraints.anchor = GridBagConstraints.WEST;
        valueConstraints.insets = new Insets(0, 0, 14, 18);
        valueConstraints.fill = GridBagConstraints.HORIZONTAL;
        valueConstraints.weightx = 1;
        panel.add(status, valueConstraints);
    }

    private void showPage(String id) {
        // CardLayout.show does nothing if the id is not registered, but the nav highlight below
        // would still change.
        pages.show(pagePanel, id);
        // A JButton does not toggle its own selected flag on click, so this is the only place
        // NavButton's highlight is set.
        homeNav.setSelected("home".equals(id));
        settingsNav.setSelected("settings".equals(id));
    }

    private void runUpdate(boolean launchAfter) {
        // The fields are saved first so the worker reads the install directory and other settings
        // as they are now in the window, not as last saved.
        saveFields();
        // Controls stay locked until done() runs, so a second update, login or save cannot start
        // while this one is running.
        setBusy(true);
        new SwingWorker<Void, Void>() {
            // Held in the worker so the parsed manifest is available to the launch step after the
            // update.
            private Manifest manifest;

            @Override
            protected Void doInBackground() throws Exception {
                // This runs off the event thread; setStatus and setProgressValue post their
                // changes to the event thread, so calling them here is allowed.
                setStatus("Henter opdateringer...");
                manifest = ManifestParser.read(new URL(config.getEffectiveManifestUrl()));
                Updater updater = new Updater(config.getInstallDir(), manifest);
                // The listener forwards each update message and value straight to the footer;
                // values outside 0 to 100 are clamped in setProgressValue.
                updater.update(new ProgressListener() {
                    @Override
                    public void onProgress(String message, int value) {
                        setStatus(message);
                        setProgressValue(value);
                    }
                });
                if (launchAfter) {
                    setStatus("Starter SommerClient...");
                    ProcessLauncher.launch(config, manifest);
                }
                return null;
            }

            @Override
            protected void done() {
                // done() runs on the event thread; get() rethrows any exception from
                // doInBackground wrapped in an ExecutionException, so every failure of fetch,
                // update or launch ends in the catch below.
                try {
                    get();
                    setProgressValue(100);
                    setStatus(launchAfter ? "SommerClient starter." : "Alt er opdateret.");
                } catch (Exception exception) {
                    setStatus("Fejl: " + exception.getMessage());
                    JOptionPane.showMessageDialog(LauncherFrame.this, exception.getMessage(), "Launcher fejl", JOptionPane.ERROR_MESSAGE);
                } finally {
                    // In finally so the controls are unlocked after both success and failure.
                    setBusy(false);
                }
            }
        }.execute();
    }

    private void runMicrosoftLogin() {
        setBusy(true);
        // Clears the bar, which may still show 100 from an earlier run, before login progress
        // starts.
        setProgressValue(0);
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                MicrosoftAuthService auth = new MicrosoftAuthService();
                setStatus("Henter Microsoft kode...");
                MicrosoftAuthService.DeviceCodeResponse code = auth.requestDeviceCode();
                // Posted with invokeLater, so the modal dialog opens on the event thread and does
                // not hold up this worker, which goes on to open the browser and wait for the
                // login while the dialog is visible.
                showLoginMessage(code);
                openBrowser(code.getVerificationUri());
                // 25 marks the code as issued; the values the login listener reports after this
                // replace it.
                setProgressValue(25);
                setStatus("Venter på Microsoft login: " + code.getUserCode());
                MinecraftAuthResult result = auth.loginWithDeviceCode(code, new ProgressListener() {
                    @Override
                    public void onProgress(String message, int value) {
                        setStatus(message);
                        setProgressValue(value);
                    }
                });
                // The auth result is applied and saved on the worker thread, before done() reads
                // the username back.
                config.applyAuth(result);
                config.save();
                return null;
            }

            @Override
            protected void done() {
                try {
                    get();
                    // The field is refilled from the config because applying the login result can
                    // change the username shown in offline mode.
                    usernameField.setText(config.getUsername());
                    updateAccountLabel();
                    setProgressValue(100);
                    setStatus("Logget ind som " + config.getUsername());
                } catch (Exception exception) {
                    setStatus("Login fejl: " + exception.getMessage());
                    JOptionPane.showMessageDialog(LauncherFrame.this, exception.getMessage(), "Microsoft login", JOptionPane.ERROR_MESSAGE);
                } finally {
                    setBusy(false);
                }
            }
        }.execute();
    }

    private void saveFields() {
        // Text is trimmed before use, so surrounding spaces are never stored in the install path
        // or the name.
        config.setInstallDir(new File(installField.getText().trim()));
        config.setUsername(usernameField.getText().trim());
        // The label is refreshed before saving because the username it shows may have just
        // changed.
        updateAccountLabel();
        config.save();
    }

    private void setBusy(boolean busy) {
        // The nav buttons are left enabled, so the user can still switch pages while a task is
        // running.
        playButton.setEnabled(!busy);
        loginButton.setEnabled(!busy);
        updateButton.setEnabled(!busy);
        saveSettingsButton.setEnabled(!busy);
        installField.setEnabled(!busy);
        usernameField.setEnabled(!busy);
    }

    private void updateAccountLabel() {
        // The prefix depends on whether the config holds an online session; the name shown is the
        // config's username in both cases.
        accountLabel.setText(config.hasOnlineSession() ? "Microsoft konto: " + config.getUsername() : "Offline navn: " + config.getUsername());
    }

    private void setStatus(String value) {
        // Every status change goes through invokeLater, so this is safe to call from worker
        // threads and from the event thread, where the change simply runs slightly later.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                statusLabel.setText(value);
            }
        });
    }

    private void setProgressValue(int value) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Clamped to the bar's range: a reported 130 shows as 100 and -5 shows as 0.
                progressBar.setValue(Math.max(0, Math.min(100, value)));
            }
        });
    }

    private void showLoginMessage(MicrosoftAuthService.DeviceCodeResponse code) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(LauncherFrame.this,
                        "Gå til " + code.getVerificationUri() + "\nKode: " + code.getUserCode(),
                        "Microsoft login", JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }

    /**
     * Any failure, or a platform without Desktop support, is silently ignored; the login dialog
     * still shows the address and code to type in by hand.
     */
    private void openBrowser(String url) {
        try {
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Transparent 64x64 image with an orange rounded square inset 8 px on each side, so the
     * corners outside it stay see-through.
     */
    private Image createIcon() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(ORANGE);
        g2.fillRoundRect(8, 8, 48, 48, 16, 16);
        g2.setColor(Color.BLACK);
        g2.setFont(new Font("SansSerif", Font.BOLD, 28));
        g2.drawString("S", 23, 43);
        g2.dispose();
        return image;
    }

    private static class RoundedPanel extends JPanel {
        private final Color color;
        private final int radius;

        private RoundedPanel(Color color, int radius) {
            this.color = color;
            this.radius = radius;
            // Non-opaque so the superclass does not fill a rectangular background over the rounded
            // shape; the parent shows through at the corners.
            setOpaque(false);
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            // Painting happens on a copy of the graphics context, so the antialiasing hint and
            // colour do not leak into the children or the caller.
            Graphics2D g2 = (Graphics2D) graphics.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(color);
            // radius is passed as both arc width and arc height, so it is the diameter of each
            // corner curve.
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), radius, radius);
            g2.dispose();
            super.paintComponent(graphics);
        }
    }

    /**
     * This overrides the parent's paint and draws its own rounded base. Two blurred-looking
     * circles are drawn partly off the panel's edges and cut off by the clip, then a faint 1 px
     * outline. The corners use the radius given to the constructor.
     */
    private static class HeroPanel extends RoundedPanel {
        private HeroPanel() {
            // The dark card colour and a fixed 28 are used; paintComponent below reads the radius
            // back from the parent class.
            super(CARD_DARK, 28);
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(CARD_DARK);
            // Private fields of a sibling nested class are reachable here because both classes sit
            // inside LauncherFrame.
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), super.radius, super.radius);
            g2.setColor(new Color(22, 52, 45));
            // A fixed-position oval: it spans x from -120 to 210 and y from -130 to 200, so only
            // its lower-right part falls inside the panel.
            g2.fillOval(-120, -130, 330, 330);
            g2.setColor(new Color(56, 42, 22));
            // Placed relative to the size, so it stays at the bottom-right when the panel is
            // resized: for an 800x400 panel it spans (610, 230) to (890, 510).
            g2.fillOval(getWidth() - 190, getHeight() - 170, 280, 280);
            g2.setColor(new Color(255, 255, 255, 16));
            // Inset by 1 px and shrunk by 3 so the 1 px stroke stays inside the bounds; alpha 16
            // makes it a faint white edge.
            g2.drawRoundRect(1, 1, getWidth() - 3, getHeight() - 3, super.radius, super.radius);
            g2.dispose();
        }
    }

    private static class ActionButton extends JButton {
        private final Color color;
        private final Color textColor;
        private final int radius;

        private ActionButton(String text, Color color, Color textColor, int fontSize, int radius) {
            super(text);
            this.color = color;
            this.textColor = textColor;
            this.radius = radius;
            setBorder(BorderFactory.createEmptyBorder(13, 22, 13, 22));
            // The look and feel's own fill is turned off because paintComponent draws the rounded
            // background itself.
            setContentAreaFilled(false);
            setFocusPainted(false);
            setOpaque(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setFont(new Font("SansSerif", Font.BOLD, fontSize));
            setForeground(textColor);
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // A disabled button gets a fixed grey fill instead of its colour, which is how setBusy
            // shows the locked state.
            g2.setColor(isEnabled() ? color : new Color(45, 50, 60));
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), radius, radius);
            g2.dispose();
            // The text colour is switched during painting so it follows the enabled state without
            // any extra listener.
            setForeground(isEnabled() ? textColor : new Color(112, 120, 134));
            super.paintComponent(graphics);
        }
    }

    private static class NavButton extends JButton {
        private NavButton(String text) {
            super(text);
            setBorder(BorderFactory.createEmptyBorder(12, 10, 12, 10));
            setContentAreaFilled(false);
            setFocusPainted(false);
            setOpaque(false);
            setForeground(MUTED);
            setFont(new Font("SansSerif", Font.BOLD, 12));
            setHorizontalAlignment(SwingConstants.CENTER);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The highlight depends only on the selected flag that showPage sets; a hover or press
            // does not change it.
            if (isSelected()) {
                g2.setColor(new Color(32, 37, 47));
                g2.fillRoundRect(0, 0, getWidth(), getHeight(), 14, 14);
                setForeground(TEXT);
            } else {
                setForeground(MUTED);
            }
            g2.dispose();
            super.paintComponent(graphics);
        }
    }

    private static class WindowButton extends JButton {
        private WindowButton(String text) {
            super(text);
            // 38x26 gives room for the one-character labels "-" and "x" with the hover box drawn
            // around them.
            setPreferredSize(new Dimension(38, 26));
            setBorder(BorderFactory.createEmptyBorder());
            setContentAreaFilled(false);
            setFocusPainted(false);
            setOpaque(false);
            setForeground(MUTED);
            setFont(new Font("SansSerif", Font.BOLD, 14));
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The hover box is inset 4 px left and right and 2 px top and bottom, so at 38x26 it
            // covers 30x22.
            if (getModel().isRollover()) {
                g2.setColor(new Color(35, 40, 50));
                g2.fillRoundRect(4, 2, getWidth() - 8, getHeight() - 4, 10, 10);
            }
            g2.dispose();
            super.paintComponent(graphics);
        }
    }
}
