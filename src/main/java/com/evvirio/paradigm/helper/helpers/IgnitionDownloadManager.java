/*
 * Fetches text from a primary URL and falls back to a secondary one. The downloaded flag is shared
 * by the first request's success and error callbacks and a 5-second timer. Whichever of them runs
 * first claims it. The primary answer is reported with tryCount 0. The fallback is started at most
 * once from this flow and reports with tryCount 1, carrying either the body or an error message.
 */
package com.evvirio.paradigm.helper.helpers;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;

public class IgnitionDownloadManager {

    boolean downloaded = false;

    public interface OnDownloadListener {
        void finishedDownload(Response response);
    }

    /**
     * paths must hold at least two URLs, and paths[1] is read only when the fallback starts. new
     * Handler() binds to the calling thread's Looper, so this must be called from a thread that
     * has one, such as the main thread.
     */
    public void downloadFromPaths(String[] paths, Context context, OnDownloadListener listener) {
        // Resetting the flag makes the instance reusable, but overlapping calls on one instance
        // share this flag.
        downloaded = false;
        // first try
        RequestQueue requestQueue = GlobalSingleton.getRequestQueue(context);
        // A first answer arriving after the timeout has started the fallback is dropped, so the
        // listener fires once.
        StringRequest request = new StringRequest(Request.Method.GET, paths[0], response -> {
            if (!downloaded) listener.finishedDownload(new Response(response, 0, null));
            downloaded = true;
        }, error -> {
            // An early error starts the fallback at once instead of waiting for the timer.
            if (!downloaded) downloadDelayed(context,paths[1], listener);
            downloaded = true;
        });
        requestQueue.add(request);
        // fall back to the second path if the first hasn't answered within 5 seconds
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if(!this.downloaded){
                downloadDelayed(context,paths[1], listener);
            }
            downloaded = true;
        }, 5000);
    }

    /**
     * No flag check here: the fallback request always ends in exactly one listener call, success
     * or error.
     */
    private void downloadDelayed(Context context, String path, OnDownloadListener listener){
        RequestQueue requestQueue = GlobalSingleton.getRequestQueue(context);
        StringRequest request = new StringRequest(Request.Method.GET, path, response -> {
            listener.finishedDownload(new Response(response, 1, null));
        }, error -> {
            listener.finishedDownload(new Response(null, 1, "Please try again later!"));
        });
        requestQueue.add(request);
    }


    /**
     * Inner, non-static class, so each Response keeps a reference to its manager. err is null on
     * success, and body is null on failure.
     */
    public class Response{

        public Response(String body, int tryCount, String err){
            this.body = body;
            this.tryCount = tryCount;
            this.err = err;
        }

        public String body;
        public int tryCount = 0;
        public String err = null;
    }

}
