/*
 * Finds where the installed extension asset pack keeps its assets and opens files inside it by
 * relative path. getExpansionFile looks the pack location up once, and the returned ExpansionFile
 * holds that root for every later getInputStream call. When there is no pack name or no location,
 * every name yields null.
 */
package ch.swift.engine.activity;

import android.content.Context;

import ch.swift.engine.utility.Config;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gives access to the media of the extension pack (the asset pack named by
 * Config.getExtensionName), once it is installed.
 */
public final class APKDownloadService {

    private APKDownloadService() {
    }

    /** Reads the installed extension pack; when it is not installed, every file is absent. */
    public static ExpansionFile getExpansionFile(Context context) {
        String packName = Config.getInstance().getExtensionName();
        // A null pack name skips the lookup, and getPackLocation gives null for a pack that is not
        // installed; both cases end in a null root.
        AssetPackLocation location = packName == null ? null
                : AssetPackManagerFactory.getInstance(context).getPackLocation(packName);
        return new ExpansionFile(location == null ? null : new File(location.assetsPath()));
    }

    /** The files of an installed pack, by their path inside the pack. */
    public static final class ExpansionFile {
        private final File mRoot;

        ExpansionFile(File root) {
            mRoot = root;
        }

        /** Opens the file of that name, or returns null when the pack has no such file. */
        public InputStream getInputStream(String name) throws IOException {
            if (mRoot == null) {
                return null;
            }
            // The name is taken relative to the pack's assets folder. A directory counts as
            // absent, and the caller must close the returned stream.
            File file = new File(mRoot, name);
            return file.isFile() ? new FileInputStream(file) : null;
        }
    }
}
