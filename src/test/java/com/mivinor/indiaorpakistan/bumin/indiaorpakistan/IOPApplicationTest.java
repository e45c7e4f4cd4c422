/*
 * Checks that IOPApplication.getRandomQuestion hands out each saved question once before any comes
 * again. It writes a three-entry list into the JSON file in the files directory, then asks for
 * three questions twice and expects three different names each time.
 */
package com.mivinor.indiaorpakistan.bumin.indiaorpakistan;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IOPApplicationTest {

    @Test
    public void randomQuestionGivesEachQuestionOncePerCycle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Files.write(new File(context.getFilesDir(), context.getString(R.string.name_of_jsonFile)).toPath(),
                ("[{\"img_url\":\"http://x/1\",\"country\":\"India\",\"name\":\"One\"},"
                        + "{\"img_url\":\"http://x/2\",\"country\":\"Pakistan\",\"name\":\"Two\"},"
                        + "{\"img_url\":\"http://x/3\",\"country\":\"India\",\"name\":\"Three\"}]").getBytes("UTF-8"));
        IOPApplication app = new IOPApplication();
        // The second cycle shows that questions come back after all three were given, still with
        // no repeat inside a cycle; a repeat would leave fewer than three names.
        for (int cycle = 0; cycle < 2; cycle++) {
            Set<String> names = new HashSet<>();
            for (int i = 0; i < 3; i++)
                names.add(app.getRandomQuestion(context).getName());
            assertEquals(3, names.size());
        }
    }
}
