/*
 * Main quiz screen. Each time it resumes it draws a question through
 * IOPApplication.getRandomQuestion and shows that question's cached image. Tapping India or
 * Pakistan sends the question as JSON, plus the chosen country string, to AnswerActivity. Before
 * starting it, the click saves a JPEG snapshot of the current screen to the private file
 * "myImage", which AnswerActivity reads to build its share image. The info dialog, opened from the
 * menu item or the hardware menu key, links out to the information page.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.IOPApplication;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.R;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.helpers.DownloadManager;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.models.Question;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class VotingActivity extends ActionBarActivity implements View.OnClickListener {


    ImageButton indiaButton;
    ImageButton pakistanButton;
    private IOPApplication app;
    private DownloadManager downloadManager;
    private ImageView imageView;
    /**
     * Starts empty and is replaced on each onResume; the click handler sends whichever question is
     * current.
     */
    private Question question = new Question();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voting);


        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);


        app = new IOPApplication();
        downloadManager = new DownloadManager(this);

        imageView = (ImageView) findViewById(R.id.imageView1);
        indiaButton = (ImageButton) findViewById(R.id.indiaButton);
        pakistanButton = (ImageButton) findViewById(R.id.pakistanButton);
        indiaButton.setOnClickListener(this);
        pakistanButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-enabled here because onClick disables both buttons; coming back from AnswerActivity
        // runs onResume again, which also draws a new question.
        indiaButton.setClickable(true);
        pakistanButton.setClickable(true);

        try {
            // Any failure here, such as a missing cache file or bad JSON, shows the error dialog,
            // which finishes this activity.
            question = app.getRandomQuestion(this);

            File mydir = getDir(getString(R.string.path_of_images), Context.MODE_PRIVATE);
            // The file name comes from the same DownloadManager rule used when the images were
            // stored.
            File pathOfImage = new File(mydir, downloadManager.getFileNameFromURL(question.getImageURL()));
            Bitmap bmp = BitmapFactory.decodeFile(pathOfImage.getPath());
            imageView.setImageBitmap(bmp);
        } catch (Exception e) {
            e.printStackTrace();
            app.showErrorMessage(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons are disabled so a second tap cannot start another AnswerActivity before
        // this one opens.
        indiaButton.setClickable(false);
        pakistanButton.setClickable(false);

        Intent intent = new Intent(this, AnswerActivity.class);

        // If serialising throws, the error dialog is shown and the extra is the empty string
        // rather than missing.
        String json = "";
        try {
            json = question.getJSON();
        } catch (Exception e) {
            app.showErrorMessage(this);
            e.printStackTrace();
        }
        intent.putExtra("JSONObject", json);

        // A view id other than the two buttons leaves the answer extra out.
        switch (v.getId()) {
            case R.id.indiaButton:
                intent.putExtra("answer", getString(R.string.india));
                break;
            case R.id.pakistanButton:
                intent.putExtra("answer", getString(R.string.pakistan));
                break;
        }
        try {


            // Captures the whole window through the drawing cache and writes it as JPEG at quality
            // 100 to "myImage" in private storage, replacing the previous round's snapshot. If
            // this fails, the error dialog is shown, but the answer screen is still started below.
            View v1 = this.getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            Bitmap bmp = v1.getDrawingCache();

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            FileOutputStream fo = openFileOutput("myImage", Context.MODE_PRIVATE);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (Exception e) {
            app.showErrorMessage(this, getString(R.string.insufficient_space_error));
            e.printStackTrace();
        }
        startActivity(intent);

        // Forward transition; AnswerActivity uses the matching back transition when it closes.
        overridePendingTransition(R.transition.activity_in, R.transition.activity_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_info:
                openInfo(this);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * The hardware menu key opens the same info dialog as the action bar item and is consumed;
     * other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                openInfo(this);
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Inflates the info layout into a centred dialog with no title. One button opens the
     * information URL in an outside viewer through ACTION_VIEW, and the other dismisses the
     * dialog. The dialog is created before the dismiss listener is attached, because that listener
     * needs the final dialog reference.
     */
    public void openInfo(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        View dialogView = getLayoutInflater().inflate(R.layout.information_page_layout, null);
        ImageButton webIntentButton = (ImageButton) dialogView.findViewById(R.id.intent_button);
        ImageButton keepPlayingButton = (ImageButton) dialogView.findViewById(R.id.keep_playing);

        webIntentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent =  new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(app.INFORMATION_PAGE_INTENT_URL));
                startActivity(webIntent);
            }
        });

        alertDialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        keepPlayingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setGravity(Gravity.CENTER);

        alertDialog.show();
    }
}
