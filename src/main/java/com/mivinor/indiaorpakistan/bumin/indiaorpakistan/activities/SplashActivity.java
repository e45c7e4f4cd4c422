/*
 * Startup screen that makes sure question data and images are cached before the voting screen
 * opens. Offline, it opens VotingActivity if the question JSON file exists; otherwise it shows a
 * toast and closes itself after a short delay. Online, it asks DownloadManager for the service
 * JSON. The manager calls back either with a response, after which the questions are parsed and
 * all their images downloaded, or with notice that the JSON is unchanged. Any failure deletes the
 * cached JSON, and for image or storage failures the images directory too, then shows an error
 * dialog that closes this activity.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.IOPApplication;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.R;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.helpers.DownloadManager;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.helpers.JSONParser;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.helpers.NetworkHelper;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.models.Question;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.utilities.FileCache;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class SplashActivity extends Activity implements DownloadManager.OnJsonResponse, DownloadManager.OnImageDownload {

    private DownloadManager downloadManager;
    private JSONParser jsonParser;
    private ArrayList<Question> questionItems = new ArrayList<Question>();
    private IOPApplication app;
    private FileCache fileCache;


    private NetworkHelper networkHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Fabric.with(this, new Crashlytics());

        app = new IOPApplication();
        jsonParser = new JSONParser();
        networkHelper = new NetworkHelper(this);
        downloadManager = new DownloadManager(this);
        fileCache = new FileCache(this);

        // Only the file's existence is checked; whatever cache is already there is used as it is.
        if (!networkHelper.isConnectingToInternet()) {
            File jsonFile = new File(getFilesDir(), getString(R.string.name_of_jsonFile));
            if (!jsonFile.exists()) {
                // The background sleep of 666 ms keeps the toast on screen briefly before
                // onPostExecute finishes the activity on the UI thread.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(666);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        SplashActivity.this.finish();
                    }
                }.execute();
                Toast.makeText(this, this.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, VotingActivity.class);
                startActivity(intent);
            }
        } else
            downloadManager.getJSONFromService(this, app.SERVICE_URL, this);
    }

    @Override
    public void onJSONResponse(boolean status, String response) {
        if (status) {
            try {
                // A parse failure is handled like a failed request: the cached JSON is removed so
                // offline starts will not use it.
                questionItems = jsonParser.getQuestionItems(response);
                downloadManager.downloadImages(this, questionItems, this);
            } catch (JSONException e) {
                e.printStackTrace();
                deleteJSONFile();
                app.showErrorMessage(this);
            }
        } else {
            deleteJSONFile();
            app.showErrorMessage(this);
        }
    }

    /**
     * The JSON matches what is already cached, so no images are downloaded before moving on.
     */
    @Override
    public void onSameJSONReceived(String response) {
        Intent intent = new Intent(this, VotingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDownloadFinished(boolean status) {
        if (status) {
            Intent intent = new Intent(this, VotingActivity.class);
            startActivity(intent);
        } else {
            deleteImagesFolder();
            deleteJSONFile();
            app.showErrorMessage(this);
        }
    }

    @Override
    public void onInsufficientStorageError(String errorMessage) {
        deleteImagesFolder();
        deleteJSONFile();
        app.showErrorMessage(this, errorMessage);
    }

    private void deleteJSONFile() {
        File jsonFile = new File(getFilesDir(), getString(R.string.name_of_jsonFile));
        fileCache.deleteFile(jsonFile);
    }

    private void deleteImagesFolder() {
        File filePath = getDir(getString(R.string.path_of_images), Context.MODE_PRIVATE);
        fileCache.deleteFile(filePath);
    }
}
