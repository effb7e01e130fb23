/*
 * Bridges a WebView page to the sync query service. JavaScript calls the @JavascriptInterface
 * methods to connect, create a query, adjust the preview and drive the query, and each outcome is
 * pushed back through runJS as a guarded call into mSync.prototype.callback. The expected order is
 * setApiKey, connect, setupTypeAndLive, then start, capture, pause, resume or stop, with the
 * shared queryCallbacks object reporting query events back to the page. State shared across
 * threads lives in query, captureMode and setupInProgress. Hint notifications reach the page
 * through two broadcast receivers and through an EventBus subscription handled by update().
 */
package com.seltetec.vobilesyncapi.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.seltetec.vobilesyncapi.JSPlugin;
import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncErrorCode;
import com.seltetec.vobilesyncapi.VobileSyncQuery;
import com.seltetec.vobilesyncapi.VobileSyncQueryActivityCallbacks;
import com.seltetec.vobilesyncapi.VobileSyncQueryType;
import com.seltetec.vobilesyncapi.VobileSyncService;
import com.seltetec.vobilesyncapi.queries.AbstractQuery;
import com.seltetec.vobilesyncapi.queries.ImageQuery;
import com.seltetec.vobilesyncapi.queries.QueryUtils;
import com.seltetec.vobilesyncapi.queries.queryhints.Hint;
import com.seltetec.vobilesyncapi.serviceinterface.VobileSyncServiceImpl;
import com.seltetec.vobilesyncapi.utilities.EventBus;
import com.seltetec.vobilesyncapi.utilities.configurations.QueryConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observer so that update() receives EventBus events while subscribed, which is between
 * didStartQuery and didEndQuery.
 */
public class SyncJsPlugin extends JSPlugin implements Observer {

  /**
   * Query type string exactly as the page passed it to setupTypeAndLive; echoed, escaped, as the
   * first argument of prepareSuccess, match, nomatch and timeout.
   */
  String queryTypeName;
  private String apiKey;

  /**
   * Current query, or null when none exists; set during setupTypeAndLive and cleared in
   * didEndQuery, so capture, pause and resume report not-ready outside that span.
   */
  VobileSyncQuery query;
  /**
   * Starts at 0, set to 3 by connect with "image-capture-only" or to 1 by other configs, and
   * switched between 1 and 2 by start. Value 2 makes didCaptureImage start the query and
   * didFailWithError stop it; 3 survives didEndQuery while other values reset to 1.
   */
  int captureMode;
  /**
   * Read only when the camera finishes initializing, so enablePreviewCrop must be called before
   * setupTypeAndLive to take effect.
   */
  boolean previewCropEnabled = false;

  /**
   * Single callback set handed to every query created here; each method turns a query event into a
   * page callback or a view change.
   */
  VobileSyncQueryActivityCallbacks queryCallbacks = new VobileSyncQueryActivityCallbacks() {
    @Override
    public void didInitializeCamera(VobileSyncQuery vobileSyncQuery) {
      // Every UI step checks activity, since it may be null; the JS callback below still fires
      // without it.
      if (activity != null) {
        activity.getCropView().setVisibility(View.VISIBLE);
        if (previewCropEnabled) {
          activity.getCropView().setCropEnabled(true);
        } else {
          activity.getCropView().setCropEnabled(false);
        }
        activity.showControls();
      }
      // Clearing the guard here lets setupTypeAndLive run again once a camera query is ready.
      setupInProgress = false;
      runJS(buildJsCall("prepareSuccess", "prepareSuccess('" + escapeForJs(queryTypeName) + "')"));
    }

    @Override
    public void didInitializeAudioWithQuery(VobileSyncQuery vobileSyncQuery) {
      setupInProgress = false;
      runJS(buildJsCall("prepareSuccess", "prepareSuccess('" + escapeForJs(queryTypeName) + "')"));
    }

    @Override
    public void didStartQuery(VobileSyncQuery vobileSyncQuery) {
      runJS(buildJsCall("queryStarted", "queryStarted()"));
      // Hint download events are forwarded only while a query runs; didEndQuery unsubscribes.
      EventBus.getInstance().subscribe("LiveHintAcquiredNotification", SyncJsPlugin.this);

      if (activity != null) {
        // The broadcast receivers registered in setupTypeAndLive are dropped when the query
        // starts, so hintWillUpdate and hintDidUpdate reach the page only for broadcasts arriving
        // between setup and start.
        if (hintWillUpdateReceiver != null) {
          activity.unregisterReceiver(hintWillUpdateReceiver);
          hintWillUpdateReceiver = null;
        }
        if (hintDidUpdateReceiver != null) {
          activity.unregisterReceiver(hintDidUpdateReceiver);
          hintDidUpdateReceiver = null;
        }
      }
    }

    @Override
    public void didReceiveQueryResult(VobileSyncQuery query, JSONObject result) {
      // The result JSON is serialized and escaped so its quotes and backslashes survive inside the
      // single-quoted JS string argument.
      runJS(buildJsCall("match", "match('" + escapeForJs(queryTypeName) + "', '" + escapeForJs(result.toString()) + "')"));
      if (activity != null) {
        activity.flashSpinForResult();
      }
    }

    @Override
    public void queryHadNoMatch(VobileSyncQuery vobileSyncQuery) {
      runJS(buildJsCall("nomatch", "nomatch('" + escapeForJs(queryTypeName) + "')"));
    }

    @Override
    public void queryDidTimeout(VobileSyncQuery vobileSyncQuery) {
      runJS(buildJsCall("timeout", "timeout('" + escapeForJs(queryTypeName) + "')"));
    }

    @Override
    public void didEndQuery(VobileSyncQuery vobileSyncQuery, final long duration) {
      EventBus.getInstance().unsubscribe("LiveHintAcquiredNotification", SyncJsPlugin.this);

      if (activity != null) {
        if (hintWillUpdateReceiver != null) {
          activity.unregisterReceiver(hintWillUpdateReceiver);
          hintWillUpdateReceiver = null;
        }
        if (hintDidUpdateReceiver != null) {
          activity.unregisterReceiver(hintDidUpdateReceiver);
          hintDidUpdateReceiver = null;
        }
      }

      // Cleanup touches views and clears query, so it is posted to the UI thread where the other
      // query calls run.
      SyncJsPlugin.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (activity != null) {
            activity.getCropView().reset();
            activity.getCropView().setVisibility(View.INVISIBLE);
            activity.hideControls();
          }
          // Duration arrives in milliseconds; 2500 is sent as "2.5".
          runJS(buildJsCall("queryEnded", "queryEnded('" + (duration / 1000.0f) + "')"));

          query = null;
          setupInProgress = false;
          // Image-capture-only mode persists across queries; any other mode falls back to 1.
          if (captureMode != 3) {
            captureMode = 1;
          }
        }
      });
    }

    @Override
    public void didFailWithError(VobileSyncQuery vobileSyncQuery, VobileSyncError vobileSyncError) {
      reportError(vobileSyncError.errorCode, vobileSyncError.description);
      // In mode 2 an error also stops the query instead of leaving it running.
      if (captureMode == 2) {
        vobileSyncQuery.stopQuery();
      }
    }

    @Override
    public Rect partialAreaForQuery(VobileSyncQuery vobileSyncQuery) {
      // Rectangle currently selected in the crop view; null without an activity.
      return (activity != null) ? activity.getCropView().cropRect : null;
    }

    @Override
    public void didUpdateAudioMetering(VobileSyncQuery vobileSyncQuery, float meterVolume) {
    }

    @Override
    public void didCaptureImage(final VobileSyncQuery query, final Bitmap image) {
      SyncJsPlugin.this.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (activity != null) {
            activity.getCropView().setVisibility(View.INVISIBLE);
            activity.hideControls();
          }

          // PNG is lossless, so the quality value 100 has no effect; NO_WRAP keeps line breaks out
          // of the base64 so it fits in one JS string literal as a data URL.
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          image.compress(Bitmap.CompressFormat.PNG, 100, baos);
          byte[] b = baos.toByteArray();
          String encImage = Base64.encodeToString(b, Base64.NO_WRAP);
          runJS(buildJsCall("imageCaptured", "imageCaptured('data:image/png;base64," + encImage + "')"));

          // Mode 2 starts the query after the frame is captured, which is how start with
          // singleShot "0" on an image query continues; mode 3 stops the query right after the
          // capture.
          if (captureMode == 2) {
            query.startQuery();
          } else if (captureMode == 3) {
            query.stopQuery();
          }
        }
      });
    }

    @Override
    public void serverProgress(VobileSyncQuery vobileSyncQuery, int value) {
      runJS(buildJsCall("progress", "progress('" + value + "')"));
    }

    @Override
    public SurfaceView cameraPreview(VobileSyncQuery vobileSyncQuery) {
      return (activity != null) ? activity.getPreview() : null;
    }
  };

  @Override
  public String name() {
    return "msc";
  }

  @Override
  public void update(Observable observable, Object data) {
    // Check for download hint.
    EventBus.Event ntfc = (EventBus.Event) data;

    // Only LiveHintAcquiredNotification is handled; its payload must be a JSONObject with an int
    // "length" and a Hint under "hint". A missing key prints the JSONException and drops the
    // event, and the page receives the hint index and length as strings.
    if (ntfc.topic.equals("LiveHintAcquiredNotification")) {
      try {
        JSONObject payload = (JSONObject) ntfc.payload;
        int length = payload.getInt("length");
        Hint hint = (Hint) payload.get("hint");

        runJS(buildJsCall("hintDownloaded", "hintDownloaded('" + hint.getIndex() + "', '" + length + "')"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  // API

  public final void setApiKey(String s) {
    // Must be set before connect with a config file, since connect passes it to connectService.
    this.apiKey = s;
  }

  /**
   * Audio hint queries are only paused so resumeAudioQuery can continue them; every other type
   * hides the camera UI, reports VobileSyncQueryInterrupted and stops.
   */
  protected final void interruptQuery() {
    if (query != null) {
      if (query.getQueryType() == VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints) {
        query.pauseQuery();
      } else {
        if (activity != null) {
          activity.getCropView().setVisibility(View.INVISIBLE);
          activity.hideControls();
        }
        reportError(VobileSyncErrorCode.VobileSyncQueryInterrupted, "Query interrupted.");
        query.stopQuery();
      }
    }
  }

  /**
   * Returns whether a query existed. stop() only posts the stop to the UI thread and returns, so
   * the cancel error is reported without waiting for the query to stop.
   */
  protected final boolean cancelQuery() {
    boolean cancelled = query != null;
    if (cancelled) {
      stop();
      reportError(VobileSyncErrorCode.VobileSyncQueryUserCancelled, "User cancelled.");
    }
    return cancelled;
  }

  /**
   * Counterpart of interruptQuery: only audio hint queries were paused there, so only they resume.
   */
  protected final void resumeAudioQuery() {
    if (query != null) {
      if (query.getQueryType() == VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints) {
        query.resumeQuery();
      }
    }
  }

  /**
   * Reads AbstractQuery's private queryStatus field by reflection; only audio hint queries can
   * return true, and a reflection failure is printed and yields false.
   */
  protected final boolean isQuerying() {
    if (query != null) {
      if (query.getQueryType() == VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints) {
        try {
          Field statusField = AbstractQuery.class.getDeclaredField("queryStatus");
          statusField.setAccessible(true);
          return ((AbstractQuery.QueryStatus) statusField.get(query)) == AbstractQuery.QueryStatus.QUERYING;
        } catch (NoSuchFieldException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }
    return false;
  }

  // API

  @Override
  protected void clearPlugin() {
    // Receivers are unregistered while activity is still referenced; super.clearPlugin runs last.
    if (activity != null) {
      if (hintWillUpdateReceiver != null) {
        activity.unregisterReceiver(hintWillUpdateReceiver);
        hintWillUpdateReceiver = null;
      }
      if (hintDidUpdateReceiver != null) {
        activity.unregisterReceiver(hintDidUpdateReceiver);
        hintDidUpdateReceiver = null;
      }
    }

    super.clearPlugin();
  }

  @JavascriptInterface
  public void setAutoDisconnectOnNewLink(String disconnectOnNewLink) {
  }

  @JavascriptInterface
  public void connect(final String confFile) {
    // Image-capture-only mode needs no config file: it writes the activity into the shared
    // service's private context field by reflection and reports success at once, even if the
    // reflection fails.
    if (confFile.equals("image-capture-only")) {
      captureMode = 3;
      try {
        Field activityRefField = VobileSyncServiceImpl.class.getDeclaredField("context");
        activityRefField.setAccessible(true);
        activityRefField.set(VobileSyncService.sharedService(), activity);
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      notifyConnectSuccess();
    } else {
      captureMode = 1;

      try {
        // Strings starting with "http" are opened as URLs, anything else as an asset path; failure
        // to open either reports VobileSyncConfURLNotFound.
        InputStream is = confFile.startsWith("http") ? new URL(confFile).openStream() : activity.getAssets().open(confFile);
        final SyncJsPlugin plugin = this;
        // Success or failure arrives later through this listener, not as the result of the call.
        VobileSyncService.sharedService().connectService(activity, apiKey, is, null, new VobileSyncService.OnConnectListener() {
          @Override
          public void onServiceConnected() {
            plugin.notifyConnectSuccess();
          }

          @Override
          public void onConnectionFailed(VobileSyncError error) {
            plugin.reportError(error.errorCode, error.description);
          }
        });
      } catch (IOException e) {
        reportError(VobileSyncErrorCode.VobileSyncConfURLNotFound, "Config file not found.");
      }
    }
  }

  @JavascriptInterface
  public void disconnect() {
     // Stops any query before disconnecting the shared service; unlike stop(), this runs directly
     // on the calling thread.
     if (query != null) {
        query.stopQuery();
     }
     VobileSyncService.sharedService().disconnect();
  }

  /**
   * Guards against overlapping setup: set on entry to setupTypeAndLive and cleared by the
   * initialize callbacks, didEndQuery and onCreationFailed.
   */
  boolean setupInProgress = false;

  @JavascriptInterface
  public void setupTypeAndLive(final String queryType, final String liveMode) {
    // A second call while setup is pending is ignored without any error sent to the page.
    if (setupInProgress) return;
    setupInProgress = true;

    // @JavascriptInterface methods run on a WebView background thread, so query creation and view
    // or receiver work are moved to the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        SyncJsPlugin.this.queryTypeName = queryType;

        // Image-capture-only mode builds a configuration through QueryConfiguration's private
        // static createDefault, forces its type to image and creates the ImageQuery directly
        // instead of via createQuery. If a reflective step throws, the trace is printed and setup
        // falls through to the type mapping below.
        if (captureMode == 3) {
          try {
            Method methodRef = QueryConfiguration.class.getDeclaredMethod("createDefault");
            methodRef.setAccessible(true);
            QueryConfiguration qc = (QueryConfiguration) methodRef.invoke(null);

            Field queryTypeField = QueryConfiguration.class.getDeclaredField("type");
            queryTypeField.setAccessible(true);
            queryTypeField.set(qc, VobileSyncQueryType.VobileSyncQueryTypeImage);

            query = new ImageQuery("", qc, queryCallbacks);
            query.initialize();
            return;
          } catch (NoSuchMethodException e) {
            e.printStackTrace();
          } catch (InvocationTargetException e) {
            e.printStackTrace();
          } catch (NoSuchFieldException e) {
            e.printStackTrace();
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          }
        }

        VobileSyncQueryType qType;
        // Accepts "image", "video", "audiohint" and "audiovisual"; any other string reports
        // VobileSyncQueryTypeUndefined and returns.
        if (queryType.equals("image")) {
          qType = VobileSyncQueryType.VobileSyncQueryTypeImage;
        } else if (queryType.equals("video")) {
          qType = VobileSyncQueryType.VobileSyncQueryTypeVideo;
        } else if (queryType.equals("audiohint")) {
          qType = VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints;
          // Both audio types forward hint broadcasts to hintWillUpdate and hintDidUpdate with the
          // intent's "URL" extra, escaped; a missing extra is sent as the text null.
          IntentFilter iFilter = new IntentFilter();
          iFilter.addAction("com.seltetec.vobilesyncapi.VobileSyncHintWillUpdateNotification");
          hintWillUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
              String desiredModeName = intent.getStringExtra("URL");
              runJS(buildJsCall("hintWillUpdate", "hintWillUpdate('" + escapeForJs(desiredModeName) + "')"));
            }
          };
          activity.registerReceiver(hintWillUpdateReceiver, iFilter);

          iFilter = new IntentFilter();
          iFilter.addAction("com.seltetec.vobilesyncapi.VobileSyncHintDidUpdateNotification");
          hintDidUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
              String currentModeName = intent.getStringExtra("URL");
              runJS(buildJsCall("hintDidUpdate", "hintDidUpdate('" + escapeForJs(currentModeName) + "')"));
            }
          };
          activity.registerReceiver(hintDidUpdateReceiver, iFilter);
        } else if (queryType.equals("audiovisual")) {
          qType = VobileSyncQueryType.VobileSyncQueryTypeVideoAndAudio;
          IntentFilter iFilter = new IntentFilter();
          iFilter.addAction("com.seltetec.vobilesyncapi.VobileSyncHintWillUpdateNotification");
          hintWillUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
              String desiredModeName = intent.getStringExtra("URL");
              runJS(buildJsCall("hintWillUpdate", "hintWillUpdate('" + escapeForJs(desiredModeName) + "')"));
            }
          };
          activity.registerReceiver(hintWillUpdateReceiver, iFilter);

          iFilter = new IntentFilter();
          iFilter.addAction("com.seltetec.vobilesyncapi.VobileSyncHintDidUpdateNotification");
          hintDidUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
              String currentModeName = intent.getStringExtra("URL");
              runJS(buildJsCall("hintDidUpdate", "hintDidUpdate('" + escapeForJs(currentModeName) + "')"));
            }
          };
          activity.registerReceiver(hintDidUpdateReceiver, iFilter);
        } else {
          reportError(VobileSyncErrorCode.VobileSyncQueryTypeUndefined, "Query type is not correct.");
          return;
        }

        // Live mode defaults to Both; only the exact strings "nonlive" and "live" narrow it.
        VobileSyncQuery.VobileSyncQueryParameterValue liveModeParam = VobileSyncQuery.VobileSyncQueryParameterValue.Both;
        if (liveMode.equals("nonlive")) {
          liveModeParam = VobileSyncQuery.VobileSyncQueryParameterValue.NonLive;
        } else if (liveMode.equals("live")) {
          liveModeParam = VobileSyncQuery.VobileSyncQueryParameterValue.Live;
        }
        HashMap<VobileSyncQuery.VobileSyncQueryParameterKey, VobileSyncQuery.VobileSyncQueryParameterValue> params = new HashMap<VobileSyncQuery.VobileSyncQueryParameterKey, VobileSyncQuery.VobileSyncQueryParameterValue>();
        params.put(VobileSyncQuery.VobileSyncQueryParameterKey.LiveQuery, liveModeParam);

        VobileSyncService.sharedService().createQuery(qType, queryCallbacks, params, new VobileSyncService.OnQueryCreateListener() {
          @Override
          public void onQueryCreated(VobileSyncQuery vobileSyncQuery) {
            // The query is stored first, then initialized on the UI thread; the didInitialize
            // callbacks clear setupInProgress.
            query = vobileSyncQuery;
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                query.initialize();
              }
            });
          }

          @Override
          public void onCreationFailed(VobileSyncError error) {
            // Clearing the guard lets the page retry setup after a failed creation.
            setupInProgress = false;
            reportError(error.errorCode, error.description);
          }
        });
      }
    });
  }

  @JavascriptInterface
  public void enablePreviewCrop(String ena) {
    // Only the exact string "1" enables cropping, and it applies at the next camera
    // initialization.
    previewCropEnabled = ena.equals("1");
  }

  @JavascriptInterface
  public void previewFrameMargins(final String margins) {
    final SyncJsPlugin plugin = this;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Expects four comma-separated values in left, top, right, bottom order, each passed
        // through QueryUtils.dpToPx; fewer than four throws ArrayIndexOutOfBoundsException on the
        // UI thread. Example: "0,40,0,80" sets top 40 and bottom 80 before conversion.
        String[] margs = margins.split(",");
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) plugin.activity.getPreview().getLayoutParams();
        if (rlp != null) {
          rlp.setMargins(
                  QueryUtils.dpToPx(QueryUtils.parseIntSafe(margs[0])),
                  QueryUtils.dpToPx(QueryUtils.parseIntSafe(margs[1])),
                  QueryUtils.dpToPx(QueryUtils.parseIntSafe(margs[2])),
                  QueryUtils.dpToPx(QueryUtils.parseIntSafe(margs[3]))
          );
        }
        plugin.activity.getPreview().setLayoutParams(rlp);
        // The crop view receives the same layout params object so it stays aligned over the
        // preview.
        plugin.activity.getCropView().setLayoutParams(rlp);
      }
    });
  }

  @JavascriptInterface
  public void defaultCropMargins(final String margins) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Same four-value format as previewFrameMargins, but sets the crop view's default margins
        // instead of layout margins.
        String[] margs = margins.split(",");
        activity.getCropView().setDefaultMargins(
                QueryUtils.dpToPx(QueryUtils.parseIntSafe(margs[0])),
                QueryUtils.dpToPx(QueryUtils.parseIntSafe(margs[1])),
                QueryUtils.dpToPx(QueryUtils.parseIntSafe(margs[2])),
                QueryUtils.dpToPx(QueryUtils.parseIntSafe(margs[3]))
        );
      }
    });
  }

  @JavascriptInterface
  public void setOneAppMode(final String oneAppModeEnabledStr) {
    final SyncJsPlugin plugin = this;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Only the exact string "1" enables one-app mode.
        plugin.activity.setOneAppMode(oneAppModeEnabledStr.equals("1"));
      }
    });
  }

  @JavascriptInterface
  public void setControls(String controlsJSON) {
    // Parsed and applied on the calling thread, unlike the other view calls; malformed JSON is
    // printed and ignored.
    try {
      JSONObject jsonObj = new JSONObject(controlsJSON);
      activity.setControls(jsonObj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @JavascriptInterface
  public void setSpinAndDebug(String ena) {

  }

  @JavascriptInterface
  public void capture() {
    // The null check happens on the calling thread and the capture on the UI thread.
    if (query != null) {
      final SyncJsPlugin plugin = this;
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          plugin.query.captureImage();
        }
      });
    } else {
      reportError(VobileSyncErrorCode.VobileSyncQueryNotReady, "Query not ready.");
    }
  }

  @JavascriptInterface
  public void start(final String singleShot) {
    final SyncJsPlugin plugin = this;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // In image-capture-only mode singleShot is ignored: queryStatus is forced to QUERYING by
        // reflection before capturing, and didCaptureImage then stops the query.
        if (plugin.captureMode == 3) {
          try {
            Field statusField = AbstractQuery.class.getDeclaredField("queryStatus");
            statusField.setAccessible(true);
            statusField.set(query, AbstractQuery.QueryStatus.QUERYING);
          } catch (NoSuchFieldException e) {
            e.printStackTrace();
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          }
          plugin.query.captureImage();
        } else {
          // singleShot must be an integer string: "0" selects mode 2 and any other number mode 1,
          // while non-numeric text throws NumberFormatException. The mode is set even when no
          // query exists.
          if (Integer.parseInt(singleShot) == 0) {
            plugin.captureMode = 2;
          } else {
            plugin.captureMode = 1;
          }

          if (plugin.query == null) {
            reportError(VobileSyncErrorCode.VobileSyncQueryNotReady, "Query not ready.");
          } else if (captureMode == 2 && plugin.query.getQueryType() == VobileSyncQueryType.VobileSyncQueryTypeImage) {
            plugin.query.captureImage();
          } else {
            plugin.query.startQuery();
          }
        }
      }
    });
  }

  @JavascriptInterface
  public void pause() {
    // Reports not-ready immediately when no query exists; otherwise the pause is posted to the UI
    // thread.
    if (query != null) {
      final SyncJsPlugin plugin = this;
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          plugin.query.pauseQuery();
        }
      });
    } else {
      reportError(VobileSyncErrorCode.VobileSyncQueryNotReady, "Query not ready.");
    }
  }

  @JavascriptInterface
  public void resume() {
    if (query != null) {
      final SyncJsPlugin plugin = this;
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          plugin.query.resumeQuery();
        }
      });
    } else {
      reportError(VobileSyncErrorCode.VobileSyncQueryNotReady, "Query not ready.");
    }
  }

  @JavascriptInterface
  public void stop() {
    final SyncJsPlugin plugin = this;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // With no query this does nothing and reports no error.
        if (plugin.query != null) {
          plugin.query.stopQuery();
        }
      }
    });
  }

  @JavascriptInterface
  public String version() {
    return VobileSyncService.version();
  }

  // Helpers

  private static String buildJsCall(String funcName, String jsCode) {
    // Runs jsCode only when mSync and the named callback exist and are truthy, so pages may omit
    // callbacks. For "timeout" with timeout('image') this yields javascript:if(typeof mSync !=
    // 'undefined' && typeof mSync.prototype.callback.timeout != 'undefined' &&
    // mSync.prototype.callback.timeout)mSync.prototype.callback.timeout('image');
    return String.format("javascript:if(typeof mSync != 'undefined' && typeof mSync.prototype.callback.%s != 'undefined' && mSync.prototype.callback.%s)mSync.prototype.callback.%s;", funcName, funcName, jsCode);
  }

  // Escapes a value for use inside a single-quoted JS string literal.
  private static String escapeForJs(String value) {
    if (value == null) {
      return null;
    }
    // Backslashes are doubled before quotes are escaped, since the other order would double the
    // backslash just added. Example: a'b\c becomes a\'b\\c. A null input returns null, which
    // string concatenation renders as the text null.
    return value.replace("\\", "\\\\").replace("'", "\\'");
  }

  private void notifyConnectSuccess() {
    runJS(buildJsCall("connectSuccess", "connectSuccess()"));
  }

  /**
   * The description is escaped for the surrounding single-quoted JS string and placed in a JSON
   * string next to the numeric code; a null description becomes empty. Example: a code of 5 with
   * "it's" produces error('{"code":5, "description":"it\'s"}').
   */
  private void reportError(VobileSyncErrorCode error, String e) {
    if (e != null) {
      e = escapeForJs(e);
    } else {
      e = "";
    }
    String jsonError = "{\"code\":" + error.code + ", \"description\":\"" + e + "\"}";
    runJS(buildJsCall("error", "error('" + jsonError + "')"));
  }

  /**
   * Set only by audiohint and audiovisual setups and nulled whenever unregistered, so the null
   * checks keep each receiver from being unregistered twice.
   */
  BroadcastReceiver hintWillUpdateReceiver = null;
  BroadcastReceiver hintDidUpdateReceiver = null;

}
