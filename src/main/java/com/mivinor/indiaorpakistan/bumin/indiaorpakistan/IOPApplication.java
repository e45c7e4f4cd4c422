/*
 * Holds shared preference keys, URLs and a socket timeout, shows error messages that close the
 * calling activity, and draws quiz questions without repeats. Questions come from a cached JSON
 * file in the app's files directory. A second "free" file holds the questions not yet drawn, and
 * each draw rewrites it, so callers get each question once per cycle before the pool refills from
 * the full file. The error helpers cast the given Context to Activity, so they must be passed an
 * Activity.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.helpers.JSONParser;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.models.Question;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.utilities.FileCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class IOPApplication extends Application {

    public static final String APP_PREFERENCES = "IndiaOrPakistanPrefs";
    public static final String APP_PREFERENCES_CORRECT = "correct";
    public static final String APP_PREFERENCES_INCORRECT = "incorrect";

    public static final String INFORMATION_PAGE_INTENT_URL = "http://info.example/";

    public static final int SOCKET_TIMEOUT = 50000;

    /**
     * The timestamp is taken once, when the class is loaded, so the query value stays the same for
     * the life of the process and does not change per request.
     */
    public static String SERVICE_URL = "http://cdn.example/photos2.php?_ts=" + Calendar.getInstance().getTime().toString();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Shows the message in a centred dialog with no title, whose single button finishes the
     * activity. If the activity is already finishing, or if building or showing the dialog throws,
     * it falls back to a long toast that also finishes the activity.
     */
    public void showErrorMessage(final Context context, String errorMessage) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(errorMessage);
            alertDialogBuilder.setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).finish();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.getWindow().setGravity(Gravity.CENTER);
            // A dialog cannot be shown on an activity that is finishing, so the toast path is used
            // instead.
            if (((Activity)context).isFinishing())
                showToastErrorMessage(context, errorMessage);
            else
                alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            showToastErrorMessage(context, errorMessage);
        }
    }

    private void showToastErrorMessage(Context context, String errorMessage) {
        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        ((Activity)context).finish();
    }

    /**
     * Uses the generic error string resource as the message.
     */
    public void showErrorMessage(Context context) {
        String errorMessage = context.getString(R.string.error_message);
        this.showErrorMessage(context, errorMessage);
    }

    // Picks a question from the pool of not yet shown ones; the pool is refilled once it runs empty.
    public Question getRandomQuestion(Context context) throws Exception {
        FileCache fileCache = new FileCache(context);
        JSONParser jsonParser = new JSONParser();

        // The full question file must already exist, since it is what seeds the pool.
        File questionsJsonFile = new File(context.getFilesDir(), context.getString(R.string.name_of_jsonFile));
        File freeQuestionsJsonFile = new File(context.getFilesDir(), context.getString(R.string.name_of_freeJsonFile));

        // On the first draw, or after the pool file has been removed, the full file is copied in
        // to start a new cycle.
        if (freeQuestionsJsonFile.exists() != true)
            fileCache.writeData(freeQuestionsJsonFile, fileCache.readData(questionsJsonFile));

        String jsonStr = new String(fileCache.readData(freeQuestionsJsonFile));
        ArrayList<Question> listOfQuestions = jsonParser.getQuestionItems(jsonStr);


        // Math.random() is in [0,1), so with 5 questions the index is always 0..4; for example
        // 0.73 * 5 = 3.65 truncates to 3.
        int randomNumber = (int) (Math.random() * listOfQuestions.size());
        Question question = listOfQuestions.get(randomNumber);
        // Removes by object, and the parsed list holds that exact instance, so the picked item is
        // the one removed.
        listOfQuestions.remove(question);


        // The old pool is deleted before it is rewritten. When the last question has been drawn,
        // the pool is reset to the full set, so the next call starts a fresh cycle that can
        // include this question again.
        fileCache.deleteFile(freeQuestionsJsonFile);
        if (listOfQuestions.size() == 0)
            fileCache.writeData(freeQuestionsJsonFile, fileCache.readData(questionsJsonFile));
        else
            fileCache.writeData(freeQuestionsJsonFile, jsonParser.getJSONArrayFromQuestions(listOfQuestions).toString().getBytes());

        return question;
    }
}
