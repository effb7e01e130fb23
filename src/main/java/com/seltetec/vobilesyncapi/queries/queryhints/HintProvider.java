/*
 * Base for hint providers: createProvider fills configuration and the raw hints array,
 * loadHintList turns the array into Hint objects, and releaseHints undoes whatever loading set up.
 */
package com.seltetec.vobilesyncapi.queries.queryhints;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.utilities.configurations.HintSourceConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;

public abstract class HintProvider
{
    protected HintSourceConfiguration configuration;

    protected JSONArray hintsJson;

    protected abstract ArrayList<Hint> loadHintList() throws VobileSyncError;
    protected abstract void releaseHints();
}
