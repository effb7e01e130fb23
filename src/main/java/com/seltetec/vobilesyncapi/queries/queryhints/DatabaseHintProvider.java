/*
 * Keeps hint tracks in Adna matching tables and matches recordings against them. parseSource adds
 * a configuration's hint files to the STABLE table and deletes each file once it is added, while
 * update adds hints delivered later on the event bus to the RECYCLED table. createSource runs
 * Adna.match with the first source configuration's thresholds and maps the matched DNA id back to
 * a hint by index. release destroys the table list and clears the DNA directory after the base
 * release.
 */
package com.seltetec.vobilesyncapi.queries.queryhints;

import com.seltetec.vobilesyncapi.queries.QueryUtils;
import com.seltetec.vobilesyncapi.utilities.EventBus;
import com.seltetec.vobilesyncapi.utilities.avprocessor.Adna;
import com.seltetec.vobilesyncapi.utilities.avprocessor.MATCH_INFO;
import com.seltetec.vobilesyncapi.utilities.configurations.HintSourceConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public final class DatabaseHintProvider extends QueryHintStore
{
    public DatabaseHintProvider(String path, ArrayList<HintSourceConfiguration> configurations)
    {
        super(path, configurations);
    }

    //region Routines

    @Override
    final void setStatus(HintMode mode, int tableSize)
    {
        // Only the STABLE and RECYCLED modes act, and any other mode is ignored; tableSize is used
        // only for RECYCLED.
        if (mode == HintMode.STABLE)
        {
            Adna.addTable(mode.value);
        }
        else if (mode == HintMode.RECYCLED)
        {
            Adna.createRecycledTableList(tableSize);
        }
    }

    @Override
    final void fetch()
    {
        Adna.addTable(HintMode.RECYCLED.value);
    }

    @Override
    final void dispose()
    {
        Adna.recycleTable();
    }

    @Override
    final int parseSource(HintSourceConfiguration configuration, ArrayList<Hint> hints)
    {
        int result = 0;

        // The STABLE table is set up before the loop adds tracks to it.
        this.setStatus(HintMode.STABLE, 1);

        String absolutePath;
        final Date startTime = new Date();
        for (Hint hint : hints)
        {
            absolutePath = this.resolveHintFile(configuration, hint);
            // The first hint whose file cannot be resolved or deleted ends the load with 0, though
            // tracks added before it stay in the table.
            if (absolutePath != null)
            {
                Adna.addTrack(absolutePath, hint.getIndex(), false, 0, HintMode.STABLE.value);
            }
            else
            {
                return result;
            }

            try
            {
                // Each hint's file is deleted right after its track is added.
                QueryUtils.deleteRecursively(new File(absolutePath));
            }
            catch (IOException e)
            {
                e.printStackTrace();

                return result;
            }
        }

        final Date endTime = new Date();
        StringBuilder builder = new StringBuilder();
        builder.append("Database loaded ").append(hints.size()).append(" tracks in ").append(endTime.getTime() - startTime.getTime()).append(" ms");

        // On success, the count is the number of hints in the list, so 12 hints return 12.
        result = hints.size();

        return result;
    }

    //endregion

    //region Query

    @Override
    public final HintMatch createSource(final String recording)
    {
        HintMatch hintMatch = null;

        // Only the first source configuration's thresholds and maximum sample count are used.
        final HintSourceConfiguration configuration = sourceConfigs.get(0);

        int abs = configuration.getAbsThresh();
        int inc = configuration.getIncThresh();
        int rel = configuration.getRelThresh();
        int wea = configuration.getWeaThresh();
        int end = configuration.getMaxSample();

        String message = String.format("path %s, abs %d, inc %d, rel %d, wea %d, end %d", recording, abs, inc, rel, wea, end);

        MATCH_INFO match = Adna.match(recording, abs, inc, rel, wea, end);
        synchronized (this) {
        // A match is accepted only with a DNA id in 0..hints.size()-1, so with 5 hints an id of 5
        // or -1 returns null. The hint is then found by equal index, and it stays null if no hint
        // has that index; hints is read while this object's lock is held.
        if (match != null && match.getDnaID() >= 0 && match.getDnaID() < hints.size())
        {
            hintMatch = new HintMatch();
            hintMatch.dnaId = match.getDnaID();
            hintMatch.skew = match.getSkew();

            int contentId = match.getDnaID();
            for (Hint hint : hints)
            {
                if (hint.getIndex() == contentId)
                {
                    hintMatch.hint = hint;
                    break;
                }
            }
        }
        }

        return hintMatch;
    }

    //endregion

    //region Lifecycle
    @Override
    public final void release()
    {
        // The base release runs first, then the Adna table list is destroyed and the DNA directory
        // cleared.
        super.release();
        Adna.destroyTableList();
        clearDnaDir();
    }
    //endregion

    //region Observer

    @Override
    public final void update(Observable observable, Object data)
    {
        EventBus.Event event = (EventBus.Event) data;
        // Only LiveHintAcquiredNotification is handled; its payload must be a JSONObject holding
        // the Hint under "hint" and the DNA file path under "dnapath".
        if (event.topic.equals("LiveHintAcquiredNotification"))
        {
            JSONObject metadata = (JSONObject) event.payload;

            // convert hint to DNA and insert into matching tables
            Hint hint = null;
            try
            {
                hint = (Hint) metadata.get("hint");
                String dnaPath = metadata.getString("dnapath");

                // Live hints go into the RECYCLED table; a hint whose priority is 0 takes the
                // value that addTrack returns.
                int result = Adna.addTrack(dnaPath, hint.getIndex(), false, 0, HintMode.RECYCLED.value);
                if (hint.getPriority() == 0)
                {
                    hint.setPriority(result);
                }

                StringBuilder builder = new StringBuilder();
                builder.append("addTrack-> ").append(hint.getContentId()).append(", ").append(hint.getIndex()).append(", ").append(dnaPath).append(", ").append(hint.getPriority());

                try
                {
                    // delete DNA file after insertion
                    final File deletingFile = new File(dnaPath);
                    QueryUtils.deleteRecursively(deletingFile);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            catch (JSONException e)
            {
                // A missing key ends handling before the track is added, and the error is only
                // printed.
                e.printStackTrace();
            }
        }
    }

    //endregion
}
