// Stand-in for Play Asset Delivery (Play Core, not served): an asset pack manager that
// "downloads" packs from a folder of this machine, the one named by the system property
// "assetpacks.dir" (each pack is a subfolder named like the pack).
// fetch copies a pack on a background thread into context.getFilesDir()/assetpacks/<pack>, moving
// it through PENDING -> DOWNLOADING (files copied to a temporary folder, bytesDownloaded grows)
// -> TRANSFERRING (the folder is moved into place) -> COMPLETED; its task completes when all asked
// packs are done, with their final states, or fails when one of them FAILED. getPackStates
// answers the current states: the state of a running or failed fetch, else COMPLETED when
// installed, FAILED (PACK_UNAVAILABLE) when the source folder lacks the pack, else NOT_INSTALLED.
// Tasks complete on the main looper.
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.TaskCompletionSource;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class LocalAssetPackManager implements AssetPackManager {

    static final String SOURCE_DIR_PROPERTY = "assetpacks.dir";

    /** States of fetches that are running or failed, by install folder path. */
    private static final Map<String, AssetPackState> sFetchStates = new HashMap<>();
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private final File mInstallRoot;

    LocalAssetPackManager(Context context) {
        mInstallRoot = new File(context.getFilesDir(), "assetpacks");
    }

    @Override
    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String packName : packNames) {
            states.put(packName, currentState(packName));
        }
        TaskCompletionSource<AssetPackStates> source = new TaskCompletionSource<>();
        source.setResult(new AssetPackStates(states));
        return source.getTask();
    }

    @Override
    public Task<AssetPackStates> fetch(final List<String> packNames) {
        for (String packName : packNames) {
            if (!installDir(packName).isDirectory()) {
                setFetchState(packName, new AssetPackState(AssetPackStatus.PENDING, AssetPackErrorCode.NO_ERROR, 0, 0, 0));
            }
        }
        final TaskCompletionSource<AssetPackStates> source = new TaskCompletionSource<>();
        // Copying here cannot be cancelled or deferred, so no state is ever CANCELED or
        // WAITING_FOR_WIFI, unlike the real manager.
        sExecutor.execute(() -> {
            Map<String, AssetPackState> states = new HashMap<>();
            String failed = null;
            for (String packName : packNames) {
                AssetPackState state = install(packName);
                states.put(packName, state);
                if (state.status() == AssetPackStatus.FAILED && failed == null) {
                    failed = packName + " (error " + state.errorCode() + ")";
                }
            }
            if (failed != null) {
                source.setException(new IOException("Asset pack fetch failed: " + failed));
            } else {
                source.setResult(new AssetPackStates(states));
            }
        });
        return source.getTask();
    }

    @Override
    public AssetPackLocation getPackLocation(String packName) {
        File dir = installDir(packName);
        return dir.isDirectory() ? new AssetPackLocation(dir.getPath()) : null;
    }

    private AssetPackState currentState(String packName) {
        synchronized (sFetchStates) {
            AssetPackState state = sFetchStates.get(installDir(packName).getPath());
            if (state != null) {
                return state;
            }
        }
        File installed = installDir(packName);
        if (installed.isDirectory()) {
            return completedState(installed);
        }
        File source = sourceDir(packName);
        if (source == null) {
            return new AssetPackState(AssetPackStatus.FAILED, AssetPackErrorCode.PACK_UNAVAILABLE, 0, 0, 0);
        }
        return new AssetPackState(AssetPackStatus.NOT_INSTALLED, AssetPackErrorCode.NO_ERROR, 0, sizeOf(source), 0);
    }

    /** Runs on the background thread. */
    private AssetPackState install(String packName) {
        File target = installDir(packName);
        if (target.isDirectory()) {
            clearFetchState(target);
            return completedState(target);
        }
        File source = sourceDir(packName);
        if (source == null) {
            return setFetchState(packName, new AssetPackState(AssetPackStatus.FAILED, AssetPackErrorCode.PACK_UNAVAILABLE, 0, 0, 0));
        }
        long total = sizeOf(source);
        File temp = new File(mInstallRoot, packName + ".download");
        try {
            deleteRecursively(temp);
            setFetchState(packName, new AssetPackState(AssetPackStatus.DOWNLOADING, AssetPackErrorCode.NO_ERROR, 0, total, 0));
            copy(packName, source, temp, 0, total);
            // transferProgressPercentage stays 0 through TRANSFERRING, where the real manager
            // counts it up to 100; only completedState reports 100 here.
            setFetchState(packName, new AssetPackState(AssetPackStatus.TRANSFERRING, AssetPackErrorCode.NO_ERROR, total, total, 0));
            if (!temp.renameTo(target)) {
                throw new IOException("Cannot move " + temp + " to " + target);
            }
        } catch (IOException e) {
            deleteRecursively(temp);
            return setFetchState(packName, new AssetPackState(AssetPackStatus.FAILED, AssetPackErrorCode.INTERNAL_ERROR, 0, total, 0));
        }
        clearFetchState(target);
        return completedState(target);
    }

    private static AssetPackState completedState(File installed) {
        long size = sizeOf(installed);
        return new AssetPackState(AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, size, size, 100);
    }

    private static void clearFetchState(File installed) {
        synchronized (sFetchStates) {
            sFetchStates.remove(installed.getPath());
        }
    }

    /** Copies a folder tree and returns the bytes copied so far, reporting DOWNLOADING progress. */
    private long copy(String packName, File from, File to, long copied, long total) throws IOException {
        if (!to.mkdirs() && !to.isDirectory()) {
            throw new IOException("Cannot create " + to);
        }
        File[] children = from.listFiles();
        if (children == null) {
            throw new IOException("Cannot list " + from);
        }
        for (File child : children) {
            File dest = new File(to, child.getName());
            if (child.isDirectory()) {
                copied = copy(packName, child, dest, copied, total);
            } else {
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        copied += read;
                    }
                }
                setFetchState(packName, new AssetPackState(AssetPackStatus.DOWNLOADING, AssetPackErrorCode.NO_ERROR, copied, total, 0));
            }
        }
        return copied;
    }

    private AssetPackState setFetchState(String packName, AssetPackState state) {
        synchronized (sFetchStates) {
            sFetchStates.put(installDir(packName).getPath(), state);
        }
        return state;
    }

    private File installDir(String packName) {
        return new File(mInstallRoot, packName);
    }

    private static File sourceDir(String packName) {
        String root = System.getProperty(SOURCE_DIR_PROPERTY);
        if (root == null || packName == null) {
            return null;
        }
        File dir = new File(root, packName);
        return dir.isDirectory() ? dir : null;
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
