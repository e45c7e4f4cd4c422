/*
 * Fetches the question list JSON over HTTP, compares it with the copy cached in the app's files
 * directory, and downloads every question's image into a private directory. getJSONFromService
 * reports through OnJsonResponse: onSameJSONReceived when the new body matches the cached text;
 * otherwise it deletes the cached JSON and the free-questions file, stores the new body and calls
 * onJSONResponse(true, ...). downloadImages starts one request per question, and their handlers
 * share a countdown and a cancel flag so the caller gets a single outcome. Image files are named
 * by getFileNameFromURL, so the same URL always leads back to the same file.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan.helpers;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.IOPApplication;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.R;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.models.Question;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.utilities.FileCache;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

public class DownloadManager {
    private Context context;

    public DownloadManager(Context context) {
        this.context = context;
    }

    /**
     * Returns at once, and the callback runs later from the response handler; an HTTP failure or
     * any exception while handling the body ends in onJSONResponse(false, null).
     */
    public void getJSONFromService(final Context context, final String URL, final OnJsonResponse callback) {
        final FileCache fileCache = new FileCache(context);
        //This is called to check if the json file has been modified..

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(IOPApplication.SOCKET_TIMEOUT);
        client.get(URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded to a string so it can be compared with the cached file
                    // and passed to the callback.
                    String jsonStr = new String(responseBody, "UTF-8");
                    File fileWithinMyDir = new File(context.getFilesDir(), context.getString(R.string.name_of_jsonFile));

                    // isSame stays false when nothing is cached yet, so the first download is
                    // always treated as new and written to disk.
                    boolean isSame = false;
                    if (fileWithinMyDir.exists()) {
                        String oldJson = new String(fileCache.readData(fileWithinMyDir));
                        Log.i("oldjson", oldJson);
                        Log.i("newjson", jsonStr);
                        isSame = oldJson.equals(jsonStr);
                    }
                    if(isSame) {
                        callback.onSameJSONReceived(jsonStr);
                    } else {
                        // Clear previous questions json and free questions file if they exist
                        File freeQuestionsFile = new File(context.getFilesDir(), context.getString(R.string.name_of_freeJsonFile));
                        // The free-questions file is dropped together with the old list whenever
                        // the content differs.
                        fileCache.deleteFile(freeQuestionsFile);
                        fileCache.deleteFile(fileWithinMyDir);
                        // The raw response bytes are stored rather than jsonStr, so the next
                        // comparison reads back exactly what the server sent.
                        fileCache.writeData(fileWithinMyDir, responseBody);
                        callback.onJSONResponse(true, jsonStr);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    callback.onJSONResponse(false, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when the request fails
                callback.onJSONResponse(false, null);
            }
        });
    }

    /**
     * The same URL always yields the same Base64 name, so an image file can be found again from
     * its URL. The URL-safe alphabet keeps '/' out of the name.
     */
    public String getFileNameFromURL(String URL) throws UnsupportedEncodingException {
        return Base64.encodeToString(URL.getBytes("UTF-8"), Base64.URL_SAFE);
    }

    /**
     * this method should be called after checking for the jsonURL
     *
     * @param context
     * @param listOfQuestions
     * @param callback
     */
    public void downloadImages(final Context context, ArrayList<Question> listOfQuestions, final OnImageDownload callback) {
        // One-element arrays let the anonymous handlers change shared state. canceled makes sure
        // only the first error reaches the callback.
        final boolean canceled[] = {false};
        // Counts images still to be saved. With 3 questions, successes take it 3→2→1→0, and only
        // the third calls onDownloadFinished(true). An empty list starts no requests, so the
        // callback never fires.
        final int queue[] = {listOfQuestions.size()};

        for (Question question : listOfQuestions) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(IOPApplication.SOCKET_TIMEOUT);
            client.get(question.getImageURL(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // called when response HTTP status is "200 OK"
                    try {
                        File mydir = context.getDir(context.getString(R.string.path_of_images), Context.MODE_PRIVATE);
                        // The name comes from the request URI, which is the URL requested for the
                        // question's image, so the file can be found again from that URL.
                        String fileName = getFileNameFromURL(this.getRequestURI().toString());
                        File fileWithinMyDir = new File(mydir, fileName);
                        FileCache fileCache = new FileCache(context);
                        fileCache.writeData(fileWithinMyDir, responseBody);
                        // The count drops only after the file is written, so a failed write never
                        // counts as done.
                        queue[0]--;
                        Log.i("queue", "" + queue[0]);
                        if (queue[0] == 0)
                            callback.onDownloadFinished(true);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        if (!canceled[0]) {
                            callback.onDownloadFinished(false);
                            canceled[0] = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (!canceled[0]) {
                            callback.onInsufficientStorageError(context.getString(R.string.insufficient_space_error));
                            canceled[0] = true;
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    // called when the request fails
                    if (!canceled[0]) {
                        callback.onDownloadFinished(false);
                        canceled[0] = true;
                    }
                }
            });
        }
    }


    /**
     * onDownloadFinished(false) and onInsufficientStorageError share one flag, so at most one of
     * them is called per downloadImages call.
     */
    public interface OnImageDownload {
        void onDownloadFinished(boolean success);

        void onInsufficientStorageError(String error);
    }

    public interface OnJsonResponse {
        void onJSONResponse(boolean received, String json);

        void onSameJSONReceived(String json);
    }
}
