/*
 * Keeps one Properties object for the whole program. getInstance builds the single instance lazily
 * under the class lock, and the constructor fills it from the file if one exists. put,
 * removePrefix and renamePrefix each change it and then rewrite the whole file through save. get
 * and getProperties read that same object, so callers see each change at once. Read and write
 * failures are only printed: a missing or unreadable file leaves the store empty, and a failed
 * save keeps the change in memory only.
 */
package evrodor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * The one shared settings store. It reads evrodor.properties from the working directory when it
 * is first used and writes the file back after each change.
 */
public class Settings {
    /**
     * Stays null until the first getInstance call; that method is synchronized so two threads
     * cannot each build a store.
     */
    private static Settings instance = null;
    private File file = new File("evrodor.properties");
    private Properties props = new Properties();

    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    private Settings() {
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                props.load(in);
                in.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Hands out the live object itself; changes made through it reach the file only when a later
     * put or prefix call saves.
     */
    public Properties getProperties() {
        return props;
    }

    public String get(String key) {
        return props.getProperty(key);
    }

    public String get(String key, String def) {
        return props.getProperty(key, def);
    }

    public synchronized void put(String key, String value) {
        props.setProperty(key, value);
        save();
    }

    public synchronized void removePrefix(String prefix) {
        // Matching keys are gathered into a separate list first, because removing from the
        // Properties while walking its own key set would break that iteration.
        Iterator it = keysWithPrefix(prefix).iterator();
        while (it.hasNext()) {
            props.remove(it.next());
        }
        save();
    }

    public synchronized void renamePrefix(String from, String to) {
        Iterator it = keysWithPrefix(from).iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Keeps the part after the old prefix: renamePrefix("filter.1.", "filter.0.") moves
            // filter.1.name to filter.0.name with its value, replacing any value already stored
            // under the new key.
            props.setProperty(to + key.substring(from.length()), (String) props.remove(key));
        }
        save();
    }

    private List keysWithPrefix(String prefix) {
        List keys = new ArrayList();
        Iterator it = props.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    private void save() {
        try {
            OutputStream out = new FileOutputStream(file);
            props.store(out, "evroDor settings");
            out.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
