/*
 * Holds one match result (the matched DNA id, its hint and the skew from the matcher) and builds
 * hint providers from a source configuration. createProvider loads the source JSON from a URL, the
 * app assets or the app's external files directory, and records as the configuration's priority
 * which of these it came from. For audio-hint queries it checks the source's type and version,
 * then wraps the "hints" array in a live or non-live provider. Load and parse failures are thrown
 * as VobileSyncError with code VobileSyncServiceLoadHintSourceError.
 */
package com.seltetec.vobilesyncapi.queries.queryhints;

import android.content.Context;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncErrorCode;
import com.seltetec.vobilesyncapi.VobileSyncQuery;
import com.seltetec.vobilesyncapi.VobileSyncQueryType;
import com.seltetec.vobilesyncapi.VobileSyncService;
import com.seltetec.vobilesyncapi.queries.QueryUtils;
import com.seltetec.vobilesyncapi.utilities.SyncLogger;
import com.seltetec.vobilesyncapi.utilities.avprocessor.Adna;
import com.seltetec.vobilesyncapi.utilities.configurations.HintSourceConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.MalformedChallengeException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HintMatch
{
    /**
     * Set by DatabaseHintProvider from the match, within 0..hints.size()-1.
     */
    public int dnaId;
    public Hint hint;
    public double skew;

    /**
     * Returns null when the live mode is neither Live nor NonLive; otherwise the provider carries
     * this configuration and the raw hints array.
     */
    protected static HintProvider createProvider(HintSourceConfiguration configuration) throws VobileSyncError
    {
        SyncLogger.append("HintProviderCreator", "JSON from " + configuration.getSource());

        HintProvider provider = null;

        JSONObject jsonRoot;
        // Sources starting with "http" are fetched over the network; digest authentication is used
        // only when both the name and the password are non-empty, and priority 4 is set only after
        // a successful fetch.
        if (configuration.getSource().startsWith("http"))
        {
            String rawJsonUrl = configuration.getSource();
            try
            {
                if (configuration.getSourceAuthName() == null ||
                    configuration.getSourceAuthName().length() <= 0 ||
                    configuration.getSourceAuthPass() == null ||
                    configuration.getSourceAuthPass().length() <= 0)
                {
                    jsonRoot = QueryUtils.fetchJson(new URL(rawJsonUrl));
                }
                else
                {
                    jsonRoot = QueryUtils.fetchJsonWithDigestAuth(new URL(rawJsonUrl), configuration.getSourceAuthName(), configuration.getSourceAuthPass());
                }

                configuration.setPriority(4);
            }
            catch (IOException e)
            {
                // Network failures map to messages: I/O and JSON errors as invalid JSON, challenge
                // and authentication errors as authentication errors, and URI syntax errors as
                // network errors.
                throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError, "Hint source json is invalid.");
            }
            catch (JSONException e)
            {
                throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError, "Hint source json is invalid.");
            }
            catch (MalformedChallengeException e)
            {
                throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError, "Hint source data authentication error.");
            }
            catch (AuthenticationException e)
            {
                throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError, "Hint source data authentication error.");
            }
            catch (URISyntaxException e)
            {
                throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError, "Hint source data network error.");
            }
        }
        else
        {
            jsonRoot = null;

            Context context = VobileSyncService.sharedService().getContext();
            InputStream inputStream;
            File hintSourceFile;
            try
            {
                // Other sources are looked up first in the app assets; if that open fails, the
                // same name is tried under the app's external files directory.
                inputStream = context.getAssets().open(configuration.getSource());
                hintSourceFile = null;
            }
            catch (IOException e)
            {
                inputStream = null;
                String sampleFilePath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + configuration.getSource();
                hintSourceFile = new File(sampleFilePath);
            }

            if (inputStream != null)
            {
                jsonRoot = null;

                try
                {
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    jsonRoot = new JSONObject(new String(buffer));

                    // Priority records where the source came from: 2 for assets, 3 for the
                    // external file and 4 for a URL, each set only after parsing succeeds.
                    configuration.setPriority(2);
                }
                catch (IOException e)
                {
                    throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError, "Hint source json not found.");
                }
                catch (JSONException e)
                {
                }
            }
            else if (hintSourceFile.exists())
            {
                jsonRoot = null;

                try
                {
                    FileInputStream fileInputStream = new FileInputStream(hintSourceFile);
                    byte[] buffer = new byte[fileInputStream.available()];
                    fileInputStream.read(buffer);
                    fileInputStream.close();
                    jsonRoot = new JSONObject(new String(buffer));

                    configuration.setPriority(3);
                }
                catch (IOException e)
                {
                    throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError, "Hint source json not found.");
                }
                catch (JSONException e)
                {
                }
            }
            else
            {
                // Neither an asset nor an external file exists under that name.
                throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError, "Hint source json not found.");
            }

            // A parse error in either local branch leaves jsonRoot null, so it is reported here as
            // invalid rather than not found.
            if (jsonRoot == null)
            {
                throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError, "Hint source json is invalid.");
            }
        }

        try
        {
            // check source identification
            String sourceId = null;
            String sourceType = null;
            if (jsonRoot.has("id") && jsonRoot.has("type"))
            {
                sourceId = jsonRoot.getString("id");
                sourceType = jsonRoot.getString("type");
            }

            // Audio-hint sources must declare type "audio" and a version equal to Adna.version(),
            // so version 2.0 against a library reporting 2.1 fails. Type is read only when "id" is
            // also present, so a source without "id" fails this check too.
            if (configuration.getType() == VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints)
            {
                if (sourceType == null || !sourceType.equals("audio") || !jsonRoot.has("version"))
                {
                    throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError, "Hint version is invalid.");
                }

                if (jsonRoot.getDouble("version") != Adna.version())
                {
                    throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError, "Hint version is invalid.");
                }
            }

            // A missing "hints" key throws JSONException, which is reported as an invalid hint
            // list.
            JSONArray jsonArray = jsonRoot.getJSONArray("hints");
            if (jsonArray == null)
            {
                jsonArray = new JSONArray();
            }

            // The configuration's live mode picks the provider, which receives the raw array and
            // parses it later in loadHintList.
            if (configuration.getLiveMode() == VobileSyncQuery.VobileSyncQueryParameterValue.Live)
            {
                provider = new LiveHintProvider();
            }
            else if (configuration.getLiveMode() == VobileSyncQuery.VobileSyncQueryParameterValue.NonLive)
            {
                provider = new NonLiveHintProvider();
            }

            if (provider != null)
            {
                provider.configuration = configuration;
                provider.hintsJson = jsonArray;

                if (jsonRoot.has("id") && jsonRoot.has("type"))
                {
                    sourceId = jsonRoot.getString("id");
                    sourceType = jsonRoot.getString("type");
                }
            }
        }
        catch (JSONException e)
        {
            throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError, "Hint list is invalid.");
        }

        return provider;
    }
}
