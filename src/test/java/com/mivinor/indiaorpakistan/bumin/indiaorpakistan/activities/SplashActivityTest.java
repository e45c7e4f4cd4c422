/*
 * Covers the splash screen's start paths. An online first start saves the photo list to the JSON
 * file and each photo into the images directory, including photo URLs that carry a query. A second
 * start with the same list downloads nothing. Service failures show an error dialog and delete the
 * saved list. An offline start closes without a list and goes on to voting with one. failure
 * launches a fresh Host each time and returns the dialog's message after pressing its button.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.Host;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.IOPApplication;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.R;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.WithPhotoService;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.helpers.DownloadManager;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.helpers.JSONParser;
import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.models.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends WithPhotoService {

    @Test
    public void firstStartOnlineCachesTheListAndItsPhotosThenVotes() throws Exception {
        // The shipped index, which the test expects to list four photos.
        serve(null);
        startUntil(VotingActivity.class);

        List<Question> questions = new JSONParser().getQuestionItems(new String(Files.readAllBytes(jsonFile().toPath()), "UTF-8"));
        assertEquals(4, questions.size());
        for (Question question : questions) {
            // Each saved photo's file name comes from DownloadManager.getFileNameFromURL, and its
            // bytes must equal the shipped file.
            File photo = new File(imagesDir(), new DownloadManager(context).getFileNameFromURL(question.getImageURL()));
            // For a URL ending in /photos/red.png, the text after the last slash is red.png, the
            // shipped file's name.
            String shipped = question.getImageURL().substring(question.getImageURL().lastIndexOf('/') + 1);
            assertArrayEquals(Files.readAllBytes(new File("stubs/photos", shipped).toPath()), Files.readAllBytes(photo.toPath()));
        }
    }

    @Test
    public void photoUrlsWithAQueryAreCachedToo() throws Exception {
        // On a five-digit port the Base64 of blue's URL has a '/' where its '?' falls.
        serve("red.png?v=1\tIndia\tRed\nblue.png?v=1\tPakistan\tBlue\n");
        startUntil(VotingActivity.class);
        // Both photos must be saved despite the query in their URLs.
        assertEquals(2, imagesDir().listFiles().length);
    }

    @Test
    public void startWithAnUnchangedListFetchesNoPhotos() throws Exception {
        serve(null);
        startUntil(VotingActivity.class);
        // With the saved photos deleted and the list unchanged, the next start must download none,
        // so the folder stays empty.
        for (File photo : imagesDir().listFiles())
            assertTrue(photo.delete());

        startUntil(VotingActivity.class);
        assertEquals(0, imagesDir().listFiles().length);
    }

    @Test
    public void serviceFailuresShowAnErrorAndDropTheCachedList() throws Exception {
        serve("red.png\tIndia\tRed\nblue.png\tPakistan\tBlue\n");
        startUntil(VotingActivity.class);

        // A path the service doesn't know answers 404.
        IOPApplication.SERVICE_URL = service.url() + "missing.php";
        assertEquals(context.getString(R.string.error_message), failure());
        // After each failure the saved list must be gone.
        assertFalse(jsonFile().exists());

        // A photo path answers 200 with PNG bytes in place of a JSON list.
        IOPApplication.SERVICE_URL = service.url() + "photos/red.png";
        assertEquals(context.getString(R.string.error_message), failure());
        assertFalse(jsonFile().exists());

        // The list is served, but gone.png has no file, so its download gets a 404.
        serve("red.png\tIndia\tRed\ngone.png\tPakistan\tGone\n");
        assertEquals(context.getString(R.string.error_message), failure());
        assertFalse(jsonFile().exists());

        serve("red.png\tIndia\tRed\n");
        // A directory made where red.png's saved file belongs makes writing the photo fail, which
        // must be reported as insufficient space.
        String photoName = new DownloadManager(context).getFileNameFromURL(service.url() + "photos/red.png");
        assertTrue(new File(imagesDir(), photoName).mkdirs());
        assertEquals(context.getString(R.string.insufficient_space_error), failure());
        assertFalse(jsonFile().exists());
    }

    /** Starts the app, waits for its error dialog and presses OK, which closes the app. */
    private String failure() {
        Host host = new Host();
        host.launch();
        assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button is the error dialog's OK, and pressing it must close the app.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(host.runUntil(() -> host.front() == null, 5000));
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void offlineStartClosesWithoutACachedListAndVotesWithOne() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network from here to the end of the test.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        host.launch();
        // Offline and with no saved list, the app must close itself and toast.
        assertTrue(host.runUntil(() -> host.front() == null, 5000));
        assertEquals(context.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());

        // With a saved list, the same offline start must reach voting, though the list's photo URL
        // is never served.
        Files.write(jsonFile().toPath(), "[{\"img_url\":\"http://x/1.png\",\"country\":\"India\",\"name\":\"One\"}]".getBytes("UTF-8"));
        startUntil(VotingActivity.class);
    }
}
