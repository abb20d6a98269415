/*
 * Starts the app as the launcher would and drives MainActivity's two buttons. It checks the mode
 * extra and the questions placed in AppUtils.sharedQuestions. It also checks that a new test keeps
 * no picks from the previous one.
 */
package com.bridemex.drivingtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.theorytestukcarfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import model.Answer;
import model.Question;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Compares tests by question id, since every load builds new Question objects.
     */
    private static ArrayList ids(ArrayList questions) {
        ArrayList ids = new ArrayList();
        for (Object q : questions)
            ids.add(((Question) q).id);
        return ids;
    }

    // The launcher opens MainActivity; Practice and Mock exam each start TestActivity on the bank.
    @Test
    public void launcherStartsPracticeAndMockExam() {
        Intent launch = DrivingApp.getInstance().getPackageManager().getLaunchIntentForPackage("com.theorytestukcarfree");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // A separate load gives the bank's file order to compare against.
        ArrayList bank = ids(AppUtils.loadQuestions(main));

        main.findViewById(R.id.btnPractice).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("Mode", -1));
        // Practice keeps the file order.
        assertEquals(bank, ids(AppUtils.sharedQuestions));
        // Picks an answer so the last click can show that a reload clears it.
        Answer picked = (Answer) ((Question) AppUtils.sharedQuestions.get(0)).answers.get(0);
        picked.selected = true;

        main.findViewById(R.id.btnMockExam).performClick();
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("Mode", -1));
        ArrayList exam = ids(AppUtils.sharedQuestions);
        // Same size and every id present means the exam holds each bank question, in whatever
        // order the shuffle left.
        assertEquals(bank.size(), exam.size());
        assertTrue(exam.containsAll(bank));

        // A new practice test loads afresh, so the earlier pick is gone.
        main.findViewById(R.id.btnPractice).performClick();
        for (Object q : AppUtils.sharedQuestions)
            for (Object a : ((Question) q).answers)
                assertFalse(((Answer) a).selected);
    }
}
