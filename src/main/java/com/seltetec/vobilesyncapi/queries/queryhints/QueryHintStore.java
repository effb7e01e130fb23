package com.seltetec.vobilesyncapi.queries.queryhints;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncErrorCode;
import com.seltetec.vobilesyncapi.VobileSyncService;
import com.seltetec.vobilesyncapi.queries.QueryUtils;
import com.seltetec.vobilesyncapi.utilities.EventBus;
import com.seltetec.vobilesyncapi.utilities.SyncLogger;
import com.seltetec.vobilesyncapi.utilities.configurations.HintSourceConfiguration;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The abstract hint store.
 */
@SuppressWarnings("deprecation")
public abstract class QueryHintStore  implements Observer {
    public interface Callback2 {
        /**
         * Called when all necessary hint stuff is ready.
         */
        void onLoaded();

        /**
         * Called when there is an error occurred.
         */
        void onError(VobileSyncError e);
    }

    ArrayList<Hint>  hints;
    // timer that periodically calls dispose()
    Timer refreshTimer;
    // timer that periodically calls fetch()
    Timer pollTimer;
    Callback2 callback;
    boolean ready;
    ArrayList<HintSourceConfiguration> sourceConfigs;
    // the xor key for extracting hint data
    private String xorKey;
    // the loaded hint sources
    ArrayList<HintProvider> loadedSources;
    // dna dir
    protected static String dnaDir;
    private static String dnagenDir;

    /**
     * handler on the main looper for load results and timers.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        /**
         * called when handler is receiving messages.
         * @param msg the message
         */
        @Override
        public final void handleMessage(final Message msg) {
            // What 0 is success, -1 an error carrying the VobileSyncError in obj, 2 and 3 start
            // the live-source timers.
            switch (msg.what) {
                case 0:
                    callback.onLoaded();
                    break;
                case 2:
                    // start polling after first 10 seconds from load
                    if (pollTimer == null && loadedSources != null) {
                        pollTimer = new Timer();
                        pollTimer.schedule(new TimerTask() {
                            public void run() {
                                fetch();
                            }
                        }, 10000, 10000);
                    }
                    break;
                case 3:
                    // dispose every 20 seconds
                    if (refreshTimer == null && loadedSources != null) {
                        refreshTimer = new Timer();
                        refreshTimer.schedule(new TimerTask() {
                            public void run() {
                                dispose();
                            }
                        }, 20000, 20000);
                    }
                    break;
                case -1:
                    callback.onError((VobileSyncError)msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @return the generated dna directory.
     */
    public static String getDnagenDir() {
        return dnagenDir;
    }

    /**
     * the constructor.
     *
     * @param xor: the xor key for decrypting hint data.
     * @param src: the hint source configurations.
     */
    QueryHintStore(final String xor, final ArrayList<HintSourceConfiguration> src) {
        xorKey = xor;
        sourceConfigs = src;
        ready = false;
        hints = new ArrayList<>();

        // prepare dna generation directory of the mSync service
        final Context ctx = VobileSyncService.sharedService().getContext();
        // Both folders are wiped on every construction, so files from an earlier store do not
        // survive.
        dnagenDir = ctx.getFilesDir().getAbsolutePath() + "/dnagen/";
        QueryUtils.recreateDirectory(dnagenDir);
        dnaDir = ctx.getFilesDir().getAbsolutePath() + "/dna/";
        QueryUtils.recreateDirectory(dnaDir);
    }

    /**
     * loads hint source and hints.
     *
     * @param cb: the callback
     */
    public final void load(final Callback2 cb) {
        callback = cb;

        // A load already in progress also reports onLoaded at once, before its hints are actually
        // in place.
        if (ready) {
            // notify loading has completed
            callback.onLoaded();
        } else if (loadedSources != null) {
            // loading already in progress
            callback.onLoaded();
        } else {
            final QueryHintStore self = this;

            // spawn a separate thread to load hint(s)
            new Thread(new Runnable() {
                public void run() {
                    VobileSyncError ex = null;
                    // Index numbering restarts with every load, which keeps hint indexes in step
                    // with the new hint list.
                    Hint.resetCounter();

                    try {
                        loadedSources = new ArrayList<>();
                        hints = new ArrayList<>();
                        for (final HintSourceConfiguration c : sourceConfigs) {
                            SyncLogger.append("QueryHintStore", "Loading: " + c.toString());
                            final HintProvider provider = HintMatch.createProvider(c);
                            if (provider == null)
                                ex = new VobileSyncError(
                                        VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError,
                                        "Hint source livemode error.");
                            else {
                                if (provider instanceof LiveHintProvider) {
                                    // A live source puts the store into recycled mode before its
                                    // timers start and its hints are added.
                                    setStatus(HintMode.RECYCLED, 2);

                                    // start the poll and dispose timers for a live hint source
                                    handler.sendEmptyMessage(2);
                                    handler.sendEmptyMessage(3);

                                    EventBus.getInstance().subscribe("LiveHintAcquiredNotification", self);

                                    final ArrayList<Hint> live = provider.loadHintList();
                                    synchronized (self) {
                                        hints.addAll(live);
                                    }
                                } else {
                                    ArrayList<Hint> loaded;

                                    loaded = provider.loadHintList();
                                    parseSource(c, loaded);

                                    // ready for processing queries
                                    ready = true;

                                    synchronized (self) {
                                        hints.addAll(loaded);
                                    }
                                }

                                // Checked because release may null the list while this thread
                                // still runs.
                                synchronized (self) {
                                    if (loadedSources != null)
                                        loadedSources.add(provider);
                                }
                            }

                            // A missing provider stops loading further sources; the error is then
                            // reported through the finally block.
                            if (ex != null)
                                break;
                        }
                    } catch (VobileSyncError e) {
                        // reported once below
                        ex = e;
                    } finally {
                        // Exactly one result message is sent per load, success or error, delivered
                        // on the main looper.
                        if (null == ex)
                            handler.sendEmptyMessage(0);
                        else {
                            Message msg = new Message();

                            msg.what = -1;
                            msg.obj = ex;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * unloads all hint sources.
     */
    public void release() {
        // Timers are cancelled before providers are released, so no poll or dispose runs against
        // released sources.
        synchronized (this) {
            hints.clear();
        }
        ready = false;

        // unload generated dna
        final File dir = new File(dnagenDir);
        if (dir.exists()) {
            try {
                QueryUtils.deleteRecursively(dir);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        handler.removeMessages(2);
        handler.removeMessages(3);

        clearDnaDir();

        // release loaded hint sources
        synchronized (this) {
            if (loadedSources != null) {
                for (final HintProvider p : loadedSources)
                    p.releaseHints();

                loadedSources.clear();
                loadedSources = null;
            }
        }

        EventBus.getInstance().unsubscribe("LiveHintAcquiredNotification", this);
    }

    /**
     * parses a hint source.
     *
     * @param s: a hint source configuration
     * @param list: array of hints
     * @return result of parse
     */
    abstract int parseSource(final HintSourceConfiguration s,
                             final ArrayList<Hint> list);

    /**
     * xors hint data with the key and writes it into a file.
     *
     * @param is: the input stream of a given hint
     * @param dstPath: the decrypted file path for the hint
     */
    private void writeXored(final InputStream is, final String dstPath)
            throws IOException {
        // The whole stream is read in one go sized by available(), which assumes the stream
        // reports its full length.
        final int size = is.available();
        final byte[] key = xorKey.getBytes();
        final byte[] buff = new byte [size];

        // read whole file into byte buffer
        try {
            if (is.read(buff) < size) {
                throw new IOException("Broken hint.");
            }
        } finally {
            is.close();
        }

        // create the hint file
        final File file = new File(dstPath);
        // Fails if the target already exists, so the dna folder must be cleared before a hint with
        // the same file name is resolved again.
        if (!file.createNewFile())
            throw new IOException("Cannot create " + dstPath);

        final OutputStream os = new BufferedOutputStream(new FileOutputStream(file));

        try {
            // xor with key
            for (int i=0; i<size; i++)
                buff[i] ^= key[i % key.length];

            // writes the decrypted hint to the file path
            os.write(buff);
            os.flush();
        } finally {
            os.close();
        }
    }

    /**
     * resolves hint file.
     *
     * @param c: the hint source configuration
     * @param h: current hint
     * @return local file path of the decrypted hint
     */
    protected final String resolveHintFile(final HintSourceConfiguration c, final Hint h) {
        final Context ctx = VobileSyncService.sharedService().getContext();
        final String p = h.getPath();
        final String[] parts = p.split("/");
        // Only the file name is kept, so hints with the same name from different folders overwrite
        // each other's output.
        final String fn = parts[parts.length - 1];
        InputStream is = null;
        String path = null;
        // path to the decrypted hint file
        final String dst = dnaDir + fn;

        try {
            // Priority picks the storage: 2 assets, 3 external files folder, 4 absolute path; any
            // other value yields null.
            if (c.getPriority() == 2) {
                // android assets folder
                is = ctx.getAssets().open(p);
            } else if (c.getPriority() == 3) {
                // loads hint file from the app's external files folder
                File file = new File(ctx.getExternalFilesDir(null) + "/" + p);

                if (file.exists()) {
                    is = new FileInputStream(file);
                }
            } else if (c.getPriority() == 4) {
                // absolute path.
                File file = new File(p);

                if (file.exists()) {
                    is = new FileInputStream(file);
                }
            }

            if (is != null) {
                if (h.isEncrypted())
                    writeXored(is, dst);
                else
                    QueryUtils.writeStreamToFile(is, dst);
                path = dst;
            }
        } catch (IOException ex) {
            Log.e("mSync", ex.getLocalizedMessage());
        }

        // Null when the file is missing, the priority is unknown or writing fails.
        return path;
    }

    /**
     * sets the status of the store.
     *
     * @param mode the hint mode
     * @param priority the priority
     */
    abstract void setStatus(final HintMode mode,
                            final int priority);

    /* Called periodically by the poll timer */
    abstract void fetch();

    /**
     * disposes.
     */
    abstract void dispose();

    protected static void clearDnaDir() {
        final File dir = new File(dnaDir);
        if (dir.exists()) {
            try {
                QueryUtils.deleteRecursively(dir);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * creates an instance of a real hint source.
     * @param sig: signature of the actual source
     *
     * @return the actual hint source
     */
    public abstract HintMatch createSource(String sig);
}
