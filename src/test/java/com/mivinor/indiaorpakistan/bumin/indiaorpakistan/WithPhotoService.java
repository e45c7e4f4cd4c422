/*
 * Base for the activity tests. Each test calls serve to start PhotoService over a folder of photos
 * and point IOPApplication.SERVICE_URL at it, then drives the app with startUntil and vote through
 * a fresh Host. It reads the app's saved data through imagesDir and jsonFile. The After hook stops
 * the server, and serve stops any earlier one, so a test may serve several times.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan;

import android.app.Activity;
import android.content.Context;

import com.mivinor.indiaorpakistan.bumin.indiaorpakistan.activities.AnswerActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import photoservice.PhotoService;

import static org.junit.Assert.assertTrue;

/** Tests that run the app against the photo service stand-in on loopback. */
public abstract class WithPhotoService {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();
    protected Context context = RuntimeEnvironment.getApplication();
    protected Host host = new Host();
    protected PhotoService service;

    /** Serves the shipped photos with the given index, or with their own when it is null. */
    protected void serve(String index) throws IOException {
        // Stops a server left by an earlier serve in the same test, so SERVICE_URL always names
        // the one that is running.
        stopService();
        File folder = new File("stubs/photos");
        // With an index, the photos are copied into a temporary folder and index.tsv is written
        // there, leaving stubs/photos unchanged. For example, serve("red.png\tIndia\tRed\n") lists
        // only red.png.
        if (index != null) {
            File copy = temporaryFolder.newFolder();
            for (File photo : folder.listFiles())
                Files.copy(photo.toPath(), new File(copy, photo.getName()).toPath());
            Files.write(new File(copy, "index.tsv").toPath(), index.getBytes(StandardCharsets.UTF_8));
            folder = copy;
        }
        service = new PhotoService(folder);
        IOPApplication.SERVICE_URL = service.url() + "photos2.php?_ts=1";
    }

    @After
    public void stopService() {
        if (service != null)
            service.stop();
    }

    /** Starts the app from its launcher and runs it until the given screen is in front. */
    protected <T extends Activity> T startUntil(Class<T> screen) {
        // A new Host each time, so a second start begins with an empty stack while the earlier
        // Host's activities are left as they were.
        host = new Host();
        host.launch();
        // Fails the test unless the screen is in front within 20 s, which covers the download of
        // the list and photos.
        assertTrue(host.runUntil(() -> screen.isInstance(host.front()), 20000));
        return screen.cast(host.front());
    }

    /** From the voting screen in front, presses the button and returns the answer screen. */
    protected AnswerActivity vote(int button) {
        // The answer screen must then come to the front within 5 s.
        host.front().findViewById(button).performClick();
        assertTrue(host.runUntil(() -> host.front() instanceof AnswerActivity, 5000));
        return (AnswerActivity) host.front();
    }

    protected File imagesDir() {
        // Uses the same name the app takes from R.string.path_of_images; getDir adds the app_
        // prefix and creates the directory if it is missing.
        return context.getDir(context.getString(R.string.path_of_images), Context.MODE_PRIVATE);
    }

    protected File jsonFile() {
        return new File(context.getFilesDir(), context.getString(R.string.name_of_jsonFile));
    }
}
