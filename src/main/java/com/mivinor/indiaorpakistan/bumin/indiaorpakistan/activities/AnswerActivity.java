/*
 * Shows the result of one guess. It reads the question JSON and the chosen country from the
 * launching intent and updates persistent right and wrong counters. It then fills in a verdict
 * image, the country's flag, the question photo from the private images directory, its name and a
 * score line. The counters live in shared preferences under keys from IOPApplication and are
 * re-read on each creation, so they accumulate across rounds. Sharing builds a send intent whose
 * text carries the score and whose image is a screen capture drawn over the snapshot the voting
 * screen saved to "myImage", with a bundled drawable as fallback.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.IOPApplication;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.R;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.helpers.DownloadManager;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.helpers.NetworkHelper;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.models.Question;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.utilities.FileCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class AnswerActivity extends Activity implements View.OnClickListener {

    private ImageView matchImage;
    private ImageView flagImage;
    private ImageView photoImage;
    private TextView descriptionText;
    private TextView scoreText;
    private DownloadManager downloadManager;
    private FileCache fileCache;
    private ImageButton keepPlayingButton;
    private ImageButton tweetButton;
    private IOPApplication app;
    private NetworkHelper networkHelper;


    private SharedPreferences sharedPreferences;
    /**
     * Running totals mirrored from shared preferences; onClick reuses them for the shared text.
     */
    private int correct = 0;
    private int incorrect = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        // A plain instance used only for its helpers and constants; being created with new, it is
        // a different object from the Application the system runs.
        app = new IOPApplication();

        downloadManager = new DownloadManager(this);
        fileCache = new FileCache(this);
        networkHelper = new NetworkHelper(this);

        // Reading with a default of 0 means the first round ever starts from 0 right and 0 wrong.
        sharedPreferences = this.getSharedPreferences(app.APP_PREFERENCES, Context.MODE_PRIVATE);
        correct = sharedPreferences.getInt(app.APP_PREFERENCES_CORRECT, 0);
        incorrect = sharedPreferences.getInt(app.APP_PREFERENCES_INCORRECT, 0);


        matchImage = (ImageView) findViewById(R.id.matchImage);
        flagImage = (ImageView) findViewById(R.id.flagImage);
        photoImage = (ImageView) findViewById(R.id.photoImage);
        descriptionText = (TextView) findViewById(R.id.descriptionText);
        scoreText = (TextView) findViewById(R.id.scoreText);
        keepPlayingButton = (ImageButton) findViewById(R.id.keep_playing_button);
        tweetButton = (ImageButton) findViewById(R.id.shareButton);
        keepPlayingButton.setOnClickListener(this);
        tweetButton.setOnClickListener(this);

        Intent intent = getIntent();
        String jsonStr = intent.getStringExtra("JSONObject");
        String answer = intent.getStringExtra("answer");

        // If either extra is missing, the space error message is shown, its dialog finishes the
        // activity, and the return skips all further setup.
        if (jsonStr == null || answer == null) {
            app.showErrorMessage(this, getString(R.string.insufficient_space_error));
            return;
        }

        Question question = null;

        try {
            question = new Question(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            app.showErrorMessage(this);
            return;
        }

        String country = question.getCountry();
        // The answer is the country string resource picked by the button, so this is an exact
        // string comparison with the question's country.
        boolean match = country.equals(answer);

        if (match) {
            correct += 1;
            // commit() writes synchronously, so the new count is stored before the screen is
            // filled in; each branch stores only the counter it changed.
            sharedPreferences.edit().putInt(app.APP_PREFERENCES_CORRECT, correct).commit();
            matchImage.setImageResource(R.drawable.right_image);
        } else {
            incorrect += 1;
            sharedPreferences.edit().putInt(app.APP_PREFERENCES_INCORRECT, incorrect).commit();
            matchImage.setImageResource(R.drawable.nope_image);
        }

        // Placeholders are replaced literally; for example 3 right and 2 wrong fill in 3, 2 and a
        // total of 5.
        String text = this.getString(R.string.score_template_text);
        text = text.replace("{correct_answers_count}", String.valueOf(correct));
        text = text.replace("{incorrect_answers_count}", String.valueOf(incorrect));
        text = text.replace("{total_answers_count}", String.valueOf(correct + incorrect));

        scoreText.setText(text);


        int id;
        // Any country other than the India string shows the Pakistan flag.
        if (country.equals(getString(R.string.india)))
            id = R.drawable.flag_india_square;
        else
            id = R.drawable.flag_pakistan_square;

        flagImage.setImageResource(id);

        // Uses the same directory and DownloadManager file-name rule that VotingActivity uses, so
        // this loads the image that was just shown for voting.
        File mydir = this.getDir(getString(R.string.path_of_images), Context.MODE_PRIVATE);
        File pathOfImage = null;
        try {
            pathOfImage = new File(mydir, downloadManager.getFileNameFromURL(question.getImageURL()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // decodeFile returns null for a missing or undecodable file, which leaves the photo view
        // empty.
        Bitmap bmp = BitmapFactory.decodeFile(pathOfImage.getPath());
        photoImage.setImageBitmap(bmp);
        descriptionText.setText(question.getName());


    }

    @Override
    public void onClick(View v) {
        // Keep playing finishes this screen and returns to VotingActivity, whose onResume draws
        // the next question.
        switch (v.getId()) {
            case R.id.keep_playing_button:
                this.finish();
                overridePendingTransition(R.transition.activity_back_in, R.transition.activity_back_out);
                break;
            case R.id.shareButton:
                // Without a connection, only a toast is shown and no chooser opens.
                if (!networkHelper.isConnectingToInternet())
                    Toast.makeText(this, this.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                else
                {
                    String text = this.getString(R.string.tweet_template_text);
                    text = text.replace("{correct_answers_count}", String.valueOf(correct));
                    text = text.replace("{incorrect_answers_count}", String.valueOf(incorrect));
                    text = text.replace("{total_answers_count}", String.valueOf(correct + incorrect));

                    String hashtag = getString(R.string.tweet_hastag);
                    String name = getString(R.string.tweet_via);
                    String profile = getString(R.string.tweet_related);
                    String link = getString(R.string.tweet_url);
                    // The via name is appended after " @", giving "<score text> @<name>".
                    text = String.format("%s @%s", text, name);

                    Intent intent = null;
                    // The screen capture is tried first. If it or writing its file throws, the
                    // bundled drawable is shared instead. If that also fails, the error dialog is
                    // shown and the break leaves the switch without starting a chooser.
                    try {
                        intent = getShareIntent(getScreenCapture(), text);
                    } catch (Exception e) {
                        System.out.println("error**->" + e.getMessage());

                        Drawable d = getResources().getDrawable(R.drawable.india_or_pakistan_com);
                        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                        try {
                            intent = getShareIntent(bitmap, text);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            app.showErrorMessage(this, getString(R.string.insufficient_space_error));
                            break;
                        }
                    }
                    if (intent != null)
                        startActivity(Intent.createChooser(intent, "Share"));
                    break;
                }
        }
    }

    /**
     * Compresses the bitmap to PNG, which is lossless so the quality value has no effect, and
     * writes it over "iop.png" at the external storage root. It then attaches a file URI to that
     * file and switches the type from text/plain to image/png, with read permission granted to the
     * receiver. It throws on any write failure so the caller can fall back.
     */
    private Intent getShareIntent(Bitmap bitmap, String text) throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        byte[] bitmapdata = bytes.toByteArray();
        File f = new File(Environment.getExternalStorageDirectory(), "iop.png");
        FileOutputStream fos = new FileOutputStream(f);
        try {
            fos.write(bitmapdata);
        } finally {
            fos.close();
        }
        Uri path = Uri.fromFile(f);
        share.putExtra(Intent.EXTRA_STREAM, path);
        share.setType("image/png");

        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return share;
    }

    /**
     * Builds the share image by setting the snapshot saved by VotingActivity as the root view's
     * background, rendering the view through its drawing cache, and cutting off the top twentieth.
     * The background and the cache are reset afterwards.
     */
    private Bitmap getScreenCapture() {
        View v1 = getWindow().getDecorView().getRootView();
        Bitmap bmp = null;

        try {
            // VotingActivity.onClick writes this file just before this screen opens. If reading
            // fails, the error dialog is shown and bmp stays null.
            InputStream is = openFileInput("myImage");
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            app.showErrorMessage(this, getString(R.string.insufficient_space_error));
            e.printStackTrace();
        }

        // setBackground exists only from Jelly Bean on, so older versions use
        // setBackgroundDrawable.
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            v1.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
        } else {
            v1.setBackground(new BitmapDrawable(getResources(), bmp));
        }
        v1.setDrawingCacheEnabled(true);
        Bitmap b = v1.getDrawingCache();

        // For example, a capture 1920 pixels high gives yOffset 96, and the result keeps rows
        // 96..1919, 1824 pixels high.
        int yOffset = b.getHeight() / 20;
        Bitmap cropped = Bitmap.createBitmap(b, 0, yOffset, b.getWidth(), b.getHeight() - yOffset);

        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            v1.setBackgroundDrawable(null);
        } else {
            v1.setBackground(null);
        }
        v1.setDrawingCacheEnabled(false);
        return cropped;
    }

    /**
     * Finishes with the reverse transition; the later super call then does the default back
     * handling on an activity that is already finishing.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.transition.activity_back_in, R.transition.activity_back_out);
        super.onBackPressed();
    }
}
