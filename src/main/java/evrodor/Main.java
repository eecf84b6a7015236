/*
 * Entry point: checks that the BouncyCastle provider class loads, prints the version, then picks a
 * mode from the first argument. No argument opens the configuration window, "guifetch" fetches
 * with a status window as handler, "clifetch" fetches with console output, "viewer" opens the
 * message viewer, and anything else prints usage.
 */
package evrodor;

import evrodor.cli.Cli;
import evrodor.gui.ConfigWindow;
import evrodor.gui.MessageViewer;
import evrodor.gui.StatusPanel;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Main starter class.
 */
public class Main {

    public static final String VERSION="0.9.1";


    public static void main(String args[])
    {
        Main.ensureBouncyCastlePresent();
        System.out.println("evroDor "+VERSION);
        if (args.length==0) {
            new ConfigWindow();
        } else if (args[0].equals("guifetch")) {
            StatusPanel wnd=new StatusPanel();
            wnd.showAsFrame();
            // The status window is passed as the ArticleHandler, so fetch progress goes to it
            // instead of the console.
            Cli.run(wnd);
        } else if (args[0].equals("clifetch")) {
            Cli.run(null);
        } else if (args[0].equals("viewer")) {
            new MessageViewer();
        } else {
            System.out.println("Usage:");
            System.out.println("java -jar evrodor.jar");
            System.out.println("   starts the config window.");
            System.out.println("java -jar evrodor.jar guifetch");
            System.out.println("   starts the fetch window.");
            System.out.println("java -jar evrodor.jar clifetch");
            System.out.println("   starts the fetch on command line.");
            System.out.println("java -jar evrodor.jar viewer");
            System.out.println("   starts the message viewer window.");
        }
    }

    /**
     * Holds the loaded provider class, so repeated calls of ensureBouncyCastlePresent skip the
     * lookup.
     */
    static Class bouncyCastleProviderClass;

    /**
     * If the class cannot be loaded, the program prints a console message, shows a dialog and
     * exits with code 3.
     */
    public static void ensureBouncyCastlePresent()
    {
        // Force a link to the BouncyCastle classes. An error will be thrown
        // if they're not there.
        try {
            if (bouncyCastleProviderClass==null) {
                bouncyCastleProviderClass=loadClass("org.bouncycastle.jce.provider.BouncyCastleProvider");
            }
        } catch (NoClassDefFoundError ex) {
            System.err.println("No BouncyCastleProvider found!");
            JOptionPane.showMessageDialog(new JFrame(),"No BouncyCastleProvider found!");
            System.exit(3);
        }
    }

    // Turns a ClassNotFoundException into a NoClassDefFoundError.
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            // The ClassNotFoundException is kept as the cause, so the one NoClassDefFoundError
            // catch in ensureBouncyCastlePresent covers both failure kinds.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }


}
