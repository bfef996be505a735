/*
 * Helpers for storage and archives: one picks the external volume with the most total space, a
 * pair unpacks a .tar.xz by streaming it through XZ into a .tar and extracting that tar beside it,
 * and one orders widget providers by class name. Unpacking reports progress through a
 * DecompressListener, passing a shared DecompressState whose total is estimated from the
 * compressed size and raised as output grows. The source archive is deleted after the tar step,
 * the .tar only when extraction succeeds.
 */
package wj.app.respluginapp.nulec;

import android.appwidget.AppWidgetProviderInfo;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;

import org.rauschig.jarchivelib.Archiver;
import org.rauschig.jarchivelib.ArchiverFactory;
import org.tukaani.xz.XZInputStream;

import wj.app.lib.logger.Logger;

public class Utils {

    /**
     * Assumed ratio of unpacked to packed size, used only to estimate the progress total.
     */
    private static double compressionRatio = 3.5;

    public static String getExternalSDCardDirectory() {
        String result;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ) {

            // Starting from the primary storage directory, every entry in its parent is compared
            // by total space, and the strict > keeps the first of equal sizes. Since maxSize
            // starts at Long.MIN_VALUE, any non-empty listing replaces the primary directory with
            // one of the listed entries.
            File firstExtSdCard = Environment.getExternalStorageDirectory();
            // Keeps the primary storage if the parent cannot be listed.
            File[] externalDirs = firstExtSdCard.getParentFile().listFiles();
            long maxSize = Long.MIN_VALUE;
            for (File dir : externalDirs != null ? externalDirs : new File[0]) {
                if (dir.getTotalSpace() > maxSize) {
                    maxSize = dir.getTotalSpace();
                    firstExtSdCard = dir;
                }
            }
            result = firstExtSdCard.getAbsolutePath();
        } else {
            // When not mounted, the primary path is returned without scanning.
            result = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return result;
    }

    public static void decompressXz(File file, DecompressListener listener) {
        // An error thrown before the estimate is set reports current 1 of total 1.
        DecompressState state = new DecompressState(file.getName());
        state.setTotal(1);
        state.setCurrent(1);
        try {
            Logger.instance().d("Decompressing " + file.getName());
            FileInputStream fin = new FileInputStream(file.getAbsolutePath());
            BufferedInputStream in = new BufferedInputStream(fin, 65536);
            // The output name swaps ".tar.xz" for ".tar", so the input is expected to end in
            // ".tar.xz".
            FileOutputStream out = new FileOutputStream(file.getAbsolutePath().replace(".tar.xz", ".tar"));
            XZInputStream xzIn = new XZInputStream(in);

            final byte[] buffer = new byte[65536];
            int n = 0;
            // Example: a 10,000-byte archive gives 35,000, which is below the 65,536-byte buffer,
            // so the total is raised to 229,376.
            state.setTotal((long) (file.length() * compressionRatio));
            if (state.getTotal() < buffer.length) {
                state.setTotal((long) (buffer.length * compressionRatio));
            }
            if (listener != null) {
                listener.onDecompressProgressUpdate(state);
            }
            // Counting starts from 1, so current runs one above the bytes written.
            while (-1 != (n = xzIn.read(buffer))) {
                state.setCurrent(state.getCurrent() + n);
                out.write(buffer, 0, n);
                // When output passes the estimate, total grows by 3.5 times the last chunk, e.g.
                // 229,376 + 229,376 = 458,752 after a full 65,536-byte read, keeping progress
                // short of full until the end.
                if (state.getCurrent() > state.getTotal()) {
                    state.setTotal(state.getTotal() + (long) (n * compressionRatio));
                }
                if (listener != null) {
                    listener.onDecompressProgressUpdate(state);
                }
            }
            out.flush();
            out.close();
            xzIn.close();
            // Moves progress halfway to the total before the tar step: current 100,001 with total
            // 229,376 becomes 100,001 + 64,687 = 164,688.
            state.setCurrent(state.getCurrent() + (state.getTotal() - state.getCurrent()) / 2);
            if (listener != null) {
                listener.onDecompressProgressUpdate(state);
            }

            // decompressTar catches its own IOException, so the source deletion and
            // onDecompressComplete follow even after it has reported an error.
            decompressTar(new File(file.getAbsolutePath().replace(".tar.xz", ".tar")), listener, state);
            file.delete();
            state.setCurrent(state.getTotal());
            if (listener != null) {
                listener.onDecompressComplete(state);
            }
        } catch (FileNotFoundException e) {
            if (listener != null) {
                listener.onDecompressError(state);
            }
            Logger.instance().d("Decompression error " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            if (listener != null) {
                listener.onDecompressError(state);
            }
            Logger.instance().d("Decompression error " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void decompressTar(File archive, DecompressListener listener, DecompressState state) {
        Logger.instance().d("Decompressing " + archive.getName());
        // Extracts into the directory that holds the archive.
        File destination = new File(archive.getParentFile().getAbsolutePath() + "/");
        Archiver archiver = ArchiverFactory.createArchiver("tar");
        try {
            archiver.extract(archive, destination);
            // The .tar is deleted only after a successful extract; on failure it stays on disk.
            archive.delete();
        } catch (IOException e) {
            if (listener != null) {
                listener.onDecompressError(state);
            }
            Logger.instance().d("tar decompression error" + e.getMessage());
        }
    }

    public static Comparator<AppWidgetProviderInfo> getWidgetsComparator() {
        return new Comparator<AppWidgetProviderInfo>() {
            public int compare(AppWidgetProviderInfo a, AppWidgetProviderInfo b) {
                // Compares fully qualified provider class names lexicographically.
                return a.provider.getClassName().compareTo(b.provider.getClassName());
            }
        };
    }

    /**
     * Mutable progress record; decompressXz passes the same instance to every callback, so a
     * listener that keeps it sees later values.
     */
    public static class DecompressState {
        private long total;
        private long current;
        private String nameFile;

        public DecompressState(String nameFile) {
            setNameFile(nameFile);
            setCurrent(0);
            setTotal(0);
        }

        public void setNameFile(String nameFile) {
            this.nameFile = nameFile;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        public void setCurrent(long current) {
            this.current = current;
        }

        public String getNameFile() {
            return this.nameFile;
        }

        public long getTotal() {
            return this.total;
        }

        public long getCurrent() {
            return this.current;
        }
    }

    /**
     * Callbacks run on the thread that calls decompressXz, inside its read loop.
     */
    public interface DecompressListener {
        void onDecompressProgressUpdate(DecompressState state);

        void onDecompressError(DecompressState state);

        void onDecompressComplete(DecompressState state);
    }
}
