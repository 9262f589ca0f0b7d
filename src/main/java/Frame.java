/*
 * Shows a setup window where the user picks the jEdit plugin directory and the XEP directory, then
 * runs the installer. Each picker is a text field with a directory-only chooser, and both start
 * from the defaults in the shared Options object. Pressing Install copies the field text back into
 * that same object, validates and normalises it, and hands it to Install. The install runs on the
 * event thread, so the window is blocked until it ends. Success exits the program; failure leaves
 * the window open for another try.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The frame is the listener for its own Install button, so actionPerformed below runs only on
 * Install presses or Enter.
 */
class Frame extends JFrame implements ActionListener {
    Frame(Options opts) {
        super("XEP Connector for JEdit setup");
        this.opts = opts;

        install = new JButton("Install");
        install.addActionListener(this);
        
        plugin = new FileComponent(this, this, "jEdit plugin's directory",
                                   opts.pluginPath);
        xep = new FileComponent(this, this, "XEP location", opts.xepPath);
        
        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;

        // The two pickers stretch across the full width because fill is HORIZONTAL with weight 1.
        // The top insets of 20 space them apart.
        gbc.insets = new Insets(20, 20, 0, 20);
        cp.add(plugin, gbc);
        gbc.gridy = 1;
        cp.add(xep, gbc);
        
        gbc.gridy = 2;
        // The button keeps its natural size and sits at the right edge. The bottom inset leaves a
        // margin under it.
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(20, 20, 20, 20);
        cp.add(install, gbc);

        // Pressing Enter anywhere in the window triggers Install.
        getRootPane().setDefaultButton(install);
    
        pack();

        // Centering uses the packed size, so it must come after pack(). For example, a 1920x1080
        // screen and a 600x200 window give location (660, 440).
        Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension fs = getSize();
        setLocation((ss.width - fs.width)/2, (ss.height - fs.height)/2);

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        opts.xepPath = xep.path.getText();
        opts.pluginPath = plugin.path.getText();

        // Only the XEP directory is checked here. A missing plugin directory shows up later as an
        // IOException from the installer.
        if (!new File(opts.xepPath).isDirectory()) {
            JOptionPane.showMessageDialog(this,
                "XEP isn't installed in the directory " + opts.xepPath,
                "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Both paths are stored with a trailing separator, so /opt/XEP becomes /opt/XEP/. The XEP
        // path is written into XEP.props in that form.
        if (!opts.xepPath.endsWith(File.separator)) {
            opts.xepPath = opts.xepPath + File.separator;
        }
        
        if (!opts.pluginPath.endsWith(File.separator)) {
            opts.pluginPath = opts.pluginPath + File.separator;
        }
        
        Install installer = new Install(opts);
        // The button stays disabled through the result dialog and is re-enabled only on failure.
        install.setEnabled(false);
        try {
            installer.start();
            JOptionPane.showMessageDialog(this,
                "Installation successful.", "XEP Connector for JEdit",
                JOptionPane.INFORMATION_MESSAGE);
            dispose();
            System.exit(0);
        }
        catch(IOException ex) {
            JOptionPane.showMessageDialog(this,
                "Installation failed. The problem source is: " 
                + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            install.setEnabled(true);
        }
    }

    /**
     * Pairs a label, an editable path field and a Browse button. The frame reads the field's text,
     * not current, when installing.
     */
    static class FileComponent extends JPanel
			implements ActionListener {
	
        FileComponent(Frame frame, Component parentFrame, String title,
               			String initPath) {
            parentComponent = parentFrame;
            current = initPath;
		
            browse = new JButton("Browse...");
            browse.addActionListener(this);
		
            path = new JTextField(initPath, 50);
		
            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            
            gbc.anchor = gbc.WEST;
            gbc.insets = new Insets(0, 0, 5, 0);
            add(new JLabel(title), gbc);

            gbc.gridy = 1;
            gbc.anchor = gbc.CENTER;
            gbc.insets = new Insets(0, 0, 0, 0);
            gbc.fill = gbc.BOTH;
            gbc.weightx = 1.0;
            add(path, gbc);
            gbc.gridx = 1;
            gbc.fill = gbc.NONE;
            gbc.weightx = 0.0;
            add(browse, gbc);
        }
	
        public void actionPerformed(ActionEvent evt) {
            // The chooser opens at the last directory picked through it, or at the initial path.
            // It does not open at text typed into the field.
            filechooser = new JFileChooser(current);
            filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if(filechooser.showOpenDialog(parentComponent) ==
                    JFileChooser.APPROVE_OPTION) {
                // Cancelling leaves both the field and current unchanged.
                current = filechooser.getSelectedFile().getAbsolutePath();
                path.setText(current);
            }
        }

        JButton browse;
        JFileChooser filechooser;
        String current;
        JTextField path;
        Component parentComponent;
    }
    
    JButton install;
    FileComponent xep, plugin;
    Options opts;
}
