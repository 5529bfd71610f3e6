/*
 * Keeps a first-in-first-out list of string maps, stored as a JSON array through
 * RtoasterPreference. init creates the single instance, and its constructor loads the stored
 * array; getInstance returns that instance, or logs and returns null before init. takeNext removes
 * the head while holding the object's lock, then writes the remaining list on a new thread that
 * takes the same lock. That shared lock means the background write never sees the list mid-change.
 */
package jp.co.elviro.rtoaster.api;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.elviro.rtoaster.api.model.RtoasterPreference;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushTrackQueue {
    /**
     * Package-visible, but takeNext and the save thread both reach it only under this instance's
     * monitor.
     */
    ArrayList<HashMap<String, String>> queue;
    private Application application;
    private static PushTrackQueue instance;

    private PushTrackQueue(Application app) {
        application = app;
        loadQueue(app);
    }

    public static PushTrackQueue getInstance() {
        if(instance == null) {
            AndroidLogger.logError("Not Initialized.");
            return null;
        }
        return instance;
    }

    public static void init(Application app) {
        // Each call replaces the instance and reloads the stored queue from preferences.
        instance = new PushTrackQueue(app);
    }

    private void saveQueue(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized(PushTrackQueue.this) {
                        // Each HashMap in the list becomes a JSON object, which is the shape
                        // loadQueue reads back with jsonToMap.
                        JSONArray ja = new JSONArray(queue);
                        RtoasterPreference.setPushTrackQueue(context, ja.toString());
                    }
                } catch(Exception e) {
                    AndroidLogger.logException(e);
                }
            }
        }).start();
    }

    private void loadQueue(Context context) {
        // The list is created before the read, so a missing, empty or unparsable stored value
        // leaves an empty queue rather than a null one.
        queue = new ArrayList<>();
        String val = RtoasterPreference.getPushTrackQueue(context);
        if(val == null || val.isEmpty()) {
            return;
        }

        try {
            JSONArray ja = new JSONArray(val);
            for(int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                HashMap<String, String> params = Rtoaster.jsonToMap(jo);
                queue.add(params);
            }
        }
        catch(Exception e) {
            // A parse error stops the loop at the failing element; maps added before it stay
            // queued.
            AndroidLogger.logException(e);
        }
    }

    public synchronized HashMap<String, String> takeNext() {
        if(queue == null) {
            AndroidLogger.logError("Not Initialized.");
            return null;
        }

        if(queue.isEmpty()) {
            return null;
        }

        HashMap<String, String> next = queue.remove(0);

        // Saving after each removal keeps the stored copy in step with the shortened list.
        saveQueue(application);

        return next;
    }
}
