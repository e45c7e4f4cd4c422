/*
 * Drives the voting screen against the shipped photos. A vote must disable both buttons, save a
 * non-empty myImage file and open AnswerActivity with the chosen country and the shown question as
 * JSON. The info dialog must open from both the menu item and the menu key, and its buttons must
 * open the information page or close it. Coming back from the answer screen by keep playing or
 * back must show a fresh, clickable question.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;

import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.IOPApplication;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.R;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.WithPhotoService;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.models.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VotingActivityTest extends WithPhotoService {

    @Test
    public void voteSavesTheScreenAndOpensTheAnswerForTheQuestionShown() throws Exception {
        serve(null);
        VotingActivity voting = startUntil(VotingActivity.class);
        // The bitmap shown before the vote, kept to compare with the photo the answer screen is
        // given.
        Bitmap shown = ((BitmapDrawable) ((ImageView) voting.findViewById(R.id.imageView1)).getDrawable()).getBitmap();

        voting.findViewById(R.id.pakistanButton).performClick();
        // Checked right after the click and before any Host step, while the voting screen is still
        // in front.
        assertFalse(voting.findViewById(R.id.indiaButton).isClickable());
        assertFalse(voting.findViewById(R.id.pakistanButton).isClickable());
        // myImage in the files directory must already be written when the click returns.
        assertTrue(new File(context.getFilesDir(), "myImage").length() > 0);

        assertTrue(host.runUntil(() -> host.front() instanceof AnswerActivity, 5000));
        Intent intent = host.front().getIntent();
        // answer holds the pressed button's country string, and JSONObject holds the question as
        // Question.getJSON text.
        assertEquals(context.getString(R.string.pakistan), intent.getStringExtra("answer"));
        String imageURL = new Question(intent.getStringExtra("JSONObject")).getImageURL();
        // Decodes the shipped file the URL ends with; matching width and height tie the shown
        // picture to the question passed on.
        Bitmap photo = BitmapFactory.decodeFile("stubs/photos/" + imageURL.substring(imageURL.lastIndexOf('/') + 1));
        assertEquals(photo.getWidth(), shown.getWidth());
        assertEquals(photo.getHeight(), shown.getHeight());
    }

    @Test
    public void infoOpensFromTheMenuItemAndTheMenuKey() throws Exception {
        serve(null);
        VotingActivity voting = startUntil(VotingActivity.class);
        // The activity fills a Robolectric menu object; selecting action_info must report the item
        // handled.
        Menu menu = new RoboMenu(voting);
        voting.onCreateOptionsMenu(menu);
        assertTrue(voting.onOptionsItemSelected(menu.findItem(R.id.action_info)));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.intent_button).performClick();
        // The web button must start ACTION_VIEW for the information page; it is read directly
        // because Host isn't stepping here.
        Intent web = shadowOf(voting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(IOPApplication.INFORMATION_PAGE_INTENT_URL, web.getDataString());
        dialog.findViewById(R.id.keep_playing).performClick();
        assertFalse(dialog.isShowing());

        // The dialog must be a new instance, so the menu key opens another one rather than finding
        // the closed one.
        assertTrue(voting.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void keepPlayingAndBackReturnToANewQuestion() throws Exception {
        serve(null);
        Set<String> questions = new HashSet<>();
        VotingActivity voting = startUntil(VotingActivity.class);
        // Round 0 returns with keep playing and rounds 1 and 2 with back; each must bring back the
        // same voting activity.
        for (int round = 0; round < 3; round++) {
            AnswerActivity answer = vote(R.id.indiaButton);
            questions.add(answer.getIntent().getStringExtra("JSONObject"));
            if (round == 0)
                answer.findViewById(R.id.keep_playing_button).performClick();
            else
                answer.onBackPressed();
            assertTrue(host.runUntil(() -> host.front() == voting, 5000));
            assertTrue(voting.findViewById(R.id.indiaButton).isClickable());
            assertTrue(voting.findViewById(R.id.pakistanButton).isClickable());
            assertNotNull(((ImageView) voting.findViewById(R.id.imageView1)).getDrawable());
        }
        // Three different JSON extras mean each of the three rounds showed a different question.
        assertEquals(3, questions.size());
    }
}
