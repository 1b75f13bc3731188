/*
 * Versions registered through addUpgrade wait in one shared static list until availableUpdates
 * turns them into a single flat list of SQL statements and empties the list. Each version's asset
 * is opened, split into statements by readStatements and closed; a missing asset or a read error
 * only skips that version. Both public methods lock the class, so a registration never lands
 * halfway through a read.
 */
package ch.swift.engine.utility;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the database versions to upgrade to, then reads their SQL statements. The statements
 * of version N live in the asset "upgrade/N.sql", one or more statements each ending with ';'.
 * Lines starting with "--" are comments. A version without such a file has no statements.
 */
public class UpgradeHelper {

    public static final String UPGRADE_FOLDER = "upgrade/";

    /**
     * Insertion order is the order in which the statements come back; addUpgrade keeps each
     * version once, so registering 3 twice still reads "upgrade/3.sql" once.
     */
    private static final List<Integer> VERSIONS = new ArrayList<Integer>();

    private UpgradeHelper() {
    }

    /**
     * Registers one version; availableUpdates reads the registered versions in this order.
     */
    public static synchronized void addUpgrade(int version) {
        if (!VERSIONS.contains(version)) {
            VERSIONS.add(version);
        }
    }

    /**
     * Returns the statements of every registered version, in order, and clears the registrations.
     */
    public static synchronized List<String> availableUpdates(Resources resources) {
        List<String> statements = new ArrayList<String>();
        for (Integer version : VERSIONS) {
            String file = UPGRADE_FOLDER + version + ".sql";
            InputStream stream;
            try {
                // A version without its asset is logged and skipped; stream stays unassigned then,
                // so there is nothing to close.
                stream = resources.getAssets().open(file);
            } catch (IOException e) {
                Log.i("UpgradeHelper", "no upgrade statements for version " + version);
                continue;
            }
            try {
                // readStatements hands back its list only when it reaches the end, so a read error
                // drops every statement of that file, not just its tail.
                statements.addAll(readStatements(stream));
            } catch (IOException e) {
                Log.e("UpgradeHelper", "cannot read " + file, e);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
        // Skipped versions are cleared too; a second call with no new registrations returns an
        // empty list.
        VERSIONS.clear();
        return statements;
    }

    private static List<String> readStatements(InputStream stream) throws IOException {
        List<String> statements = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder current = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.length() == 0 || trimmed.startsWith("--")) {
                continue;
            }
            // Lines are joined by one space: "CREATE TABLE t (" followed by "id INTEGER);" gives
            // "CREATE TABLE t ( id INTEGER)".
            current.append(current.length() == 0 ? "" : " ").append(trimmed);
            if (trimmed.endsWith(";")) {
                // Only a trailing ';' ends a statement, and only that one character is cut, so "A;
                // B;" on one line stays the single statement "A; B".
                statements.add(current.substring(0, current.length() - 1));
                current.setLength(0);
            }
        }
        if (current.toString().trim().length() > 0) {
            statements.add(current.toString().trim());
        }
        return statements;
    }
}
