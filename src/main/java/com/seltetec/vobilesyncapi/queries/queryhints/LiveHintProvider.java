/*
 * Serves hints for live sources by building a skeleton Hint for each JSON entry and downloading
 * the hints only while a query runs. loadHintList fills the list and subscribes to the query
 * start, stop, pause and resume notifications. update starts one HintDownloader per hint on start
 * or resume and cancels them all on stop or pause. releaseHints unsubscribes and cancels any
 * running downloads.
 */
package com.seltetec.vobilesyncapi.queries.queryhints;

import android.os.AsyncTask;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncErrorCode;
import com.seltetec.vobilesyncapi.queries.AbstractQuery;
import com.seltetec.vobilesyncapi.utilities.EventBus;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveHintProvider extends HintProvider implements Observer
{
    /**
     * Non-null only while downloads are running; null means the next start or resume launches a
     * fresh set.
     */
    private ArrayList<HintDownloader> loadTasks;
    private ArrayList<Hint> hintList;

    @Override
    protected final ArrayList<Hint> loadHintList() throws VobileSyncError
    {
        hintList = new ArrayList<>();

        try
        {
            for (int hintIndex = 0; hintIndex < hintsJson.length(); hintIndex += 1)
            {
                JSONObject hintJson = hintsJson.getJSONObject(hintIndex);
                // Entries lacking either "hint" or "content_id" are skipped without error.
                if (hintJson.has("hint") && hintJson.has("content_id"))
                {
                    // fill up a skeleton hint list; the hints are downloaded once the query starts
                    final Hint hint = new Hint(hintJson.getString("content_id"));
                    hint.setPath(hintJson.getString("hint"));
                    hintList.add(hint);
                }
            }
        }
        catch (JSONException e)
        {
            throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError, e.getMessage());
        }

        // Subscribing only after the list is built keeps update from reaching hintList before it
        // is filled.
        EventBus.getInstance().subscribe(AbstractQuery.VobileSyncQueryDidStartNotification, this);
        EventBus.getInstance().subscribe(AbstractQuery.VobileSyncQueryDidStopNotification, this);
        EventBus.getInstance().subscribe(AbstractQuery.VobileSyncQueryDidPauseNotification, this);
        EventBus.getInstance().subscribe(AbstractQuery.VobileSyncQueryDidResumeNotification, this);

        return hintList;
    }

    private void cancelTasks()
    {
        if (loadTasks != null)
        {
            for (HintDownloader task : loadTasks)
            {
                // Both the task's own cancelled flag and AsyncTask cancellation with interruption
                // are set; the list is then dropped so that a later start creates new tasks.
                task.cancelled = true;
                task.cancel(true);
            }
            loadTasks.clear();
            loadTasks = null;
        }
    }

    @Override
    protected final void releaseHints()
    {
        EventBus.getInstance().unsubscribe(AbstractQuery.VobileSyncQueryDidStartNotification, this);
        EventBus.getInstance().unsubscribe(AbstractQuery.VobileSyncQueryDidStopNotification, this);
        EventBus.getInstance().unsubscribe(AbstractQuery.VobileSyncQueryDidPauseNotification, this);
        EventBus.getInstance().unsubscribe(AbstractQuery.VobileSyncQueryDidResumeNotification, this);
        cancelTasks();
    }

    @Override
    public final void update(Observable observable, Object data)
    {
        EventBus.Event event = (EventBus.Event)data;
        if (event.topic.equals(AbstractQuery.VobileSyncQueryDidStartNotification) || event.topic.equals(AbstractQuery.VobileSyncQueryDidResumeNotification))
        {
            // A start or resume while downloads already exist does nothing; the downloads run in
            // parallel on the shared thread pool.
            if (loadTasks == null)
            {
                loadTasks = new ArrayList<>();
                for (Hint hint : hintList)
                {
                    HintDownloader task = new HintDownloader(hint);
                    loadTasks.add(task);

                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
        else if (event.topic.equals(AbstractQuery.VobileSyncQueryDidStopNotification) || event.topic.equals(AbstractQuery.VobileSyncQueryDidPauseNotification))
        {
            cancelTasks();
        }
    }
}
