package ch.swift.engine.utility;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * API-level checks and a CPU probe.
 */
public class StaticUtil {

    private static final String CPU_DIR = "/sys/devices/system/cpu/";
    private static final String CPU_MAX_FREQ = "/cpufreq/cpuinfo_max_freq";
    private static final Pattern CPU_NAME = Pattern.compile("cpu[0-9]+");

    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasIceCreamSandwitch() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmellow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Reports, synchronously, the highest cpuinfo_max_freq of all cores in MHz (the file holds
     * kHz) and the number of cores. The core count is the number of cpuN folders, or the
     * processors the runtime sees when the folder cannot be listed. A frequency that cannot be
     * read counts as 0, so without any readable file the callback gets 0 MHz.
     */
    public static void getCPUSpeedMax(CPUSpeed callback) {
        if (callback == null) {
            return;
        }
        File[] cpus = new File(CPU_DIR).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return CPU_NAME.matcher(file.getName()).matches();
            }
        });
        int cores = cpus != null && cpus.length > 0 ? cpus.length : Runtime.getRuntime().availableProcessors();
        int maxFreqKHz = 0;
        if (cpus != null) {
            for (File cpu : cpus) {
                maxFreqKHz = Math.max(maxFreqKHz, readInt(new File(cpu.getPath() + CPU_MAX_FREQ)));
            }
        }
        callback.speedMax(maxFreqKHz / 1000, cores);
    }

    private static int readInt(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            return line != null ? Integer.parseInt(line.trim()) : 0;
        } catch (IOException | NumberFormatException e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    public interface CPUSpeed {
        void speedMax(int MaxFreq, int NumOfCores);
    }
}
