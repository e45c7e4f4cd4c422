/*
 * Plays full rounds against a one-photo service. After a vote, the answer screen must show the
 * right or wrong mark, the flag and photo for the photo's country, the photo's name and the
 * running score. The counts must also reach SharedPreferences. The share test switches the
 * simulated network: offline, sharing only shows a toast; online, it sends a chooser around an
 * image/png send intent with the score text and a captured file.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.IOPApplication;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.R;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.WithPhotoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest extends WithPhotoService {

    @Test
    public void answerCountsRightAndWrongAndKeepsTheScore() throws Exception {
        // Only one photo, labeled India, so every question is the same and the outcome of each
        // button is known ahead.
        serve("red.png\tIndia\tRed placeholder photo\n");
        startUntil(VotingActivity.class);

        // India on an India photo is right, giving 1 right, 0 wrong, 1 total.
        AnswerActivity answer = vote(R.id.indiaButton);
        assertImage(R.drawable.right_image, answer, R.id.matchImage);
        assertImage(R.drawable.flag_india_square, answer, R.id.flagImage);
        // 160 must be the width of stubs/photos/red.png, showing the downloaded photo is the one
        // displayed.
        assertEquals(160, ((ImageView) answer.findViewById(R.id.photoImage)).getDrawable().getIntrinsicWidth());
        assertEquals("Red placeholder photo", ((TextView) answer.findViewById(R.id.descriptionText)).getText().toString());
        assertEquals("Right: 1 Wrong: 0 Total: 1", ((TextView) answer.findViewById(R.id.scoreText)).getText().toString());

        answer.findViewById(R.id.keep_playing_button).performClick();
        assertTrue(host.runUntil(() -> host.front() instanceof VotingActivity, 5000));
        // Pakistan on the same India photo is wrong. The flag still follows the photo's country
        // rather than the vote, and the score becomes 1, 1, 2.
        answer = vote(R.id.pakistanButton);
        assertImage(R.drawable.nope_image, answer, R.id.matchImage);
        assertImage(R.drawable.flag_india_square, answer, R.id.flagImage);
        assertEquals("Right: 1 Wrong: 1 Total: 2", ((TextView) answer.findViewById(R.id.scoreText)).getText().toString());

        // After the two votes both stored counts must be 1; a missing key reads as the default 0
        // and fails.
        SharedPreferences preferences = context.getSharedPreferences(IOPApplication.APP_PREFERENCES, Context.MODE_PRIVATE);
        assertEquals(1, preferences.getInt(IOPApplication.APP_PREFERENCES_CORRECT, 0));
        assertEquals(1, preferences.getInt(IOPApplication.APP_PREFERENCES_INCORRECT, 0));
    }

    private static void assertImage(int drawable, AnswerActivity answer, int view) {
        // Compares the resource the ImageView's drawable was built from with the expected drawable
        // id.
        assertEquals(drawable, shadowOf(((ImageView) answer.findViewById(view)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareNeedsTheNetworkAndSendsTheScoreWithTheCapture() throws Exception {
        // A Pakistan photo voted Pakistan gives 1 right, 0 wrong, 1 total, the numbers the share
        // text must carry.
        serve("blue.png\tPakistan\tBlue placeholder photo\n");
        startUntil(VotingActivity.class);
        AnswerActivity answer = vote(R.id.pakistanButton);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // With no active network the share press must toast and start nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        answer.findViewById(R.id.shareButton).performClick();
        assertEquals(context.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // null from getNextStartedActivity means the press started no activity.
        assertNull(shadowOf(answer).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        answer.findViewById(R.id.shareButton).performClick();
        // Read straight after the click and before any Host step, since Host takes intents from
        // the same queue.
        Intent chooser = shadowOf(answer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        // The text must hold the right, wrong and total counts from the single vote above.
        assertEquals("I got 1 right and 0 wrong out of 1 in the photo quiz. @info_example",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // EXTRA_STREAM is a Uri whose path must lead to a non-empty iop.png.
        File capture = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("iop.png", capture.getName());
        assertTrue(capture.length() > 0);
    }
}
