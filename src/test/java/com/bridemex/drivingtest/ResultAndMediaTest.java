/*
 * Tests the results screen, the statistics it saves, and the image zoom and video screens that a
 * question opens, reusing TestActivityTest's static helpers. finishTwoQuestions runs a short
 * practice test to its end. It then builds TestResultActivity from the Intent that the last Next
 * starts, which is how the other tests get a results screen and a review.
 */
package com.bridemex.drivingtest;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static com.bridemex.drivingtest.TestActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.theorytestukcarfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.ui.question.QuestionRowView;

@RunWith(RobolectricTestRunner.class)
public class ResultAndMediaTest {

    // A practice test of the bank's first two questions, the first answered right and the second wrong.
    private static ActivityController<TestResultActivity> finishTwoQuestions() {
        // A copy of the first two questions, so the test reaches Finish after the second.
        AppUtils.sharedQuestions = new ArrayList(AppUtils.loadQuestions(DrivingApp.getInstance()).subList(0, 2));
        TestActivity test = start(AppUtils.testIntent(DrivingApp.getInstance(), 2, 0)).get();
        pickRight(test);
        test.nextButton.performClick();
        // Answers 0 and 1 give the second question the two picks Next needs, yet not the right
        // ones.
        pick(test, 0);
        pick(test, 1);
        test.nextButton.performClick();
        // setup() runs the result's onCreate with no saved state, so the test is recorded once.
        return Robolectric.buildActivity(TestResultActivity.class, shadowOf(test).getNextStartedActivity()).setup();
    }

    private static String statistics(TestActivity a) {
        // The info button shows the current question's statistics in a dialog, whose message is
        // returned.
        a.infoButton.performClick();
        return message();
    }

    @Test
    public void resultShowsCorrectionsAndOpensTheReview() {
        TestResultActivity result = finishTwoQuestions().get();
        // score_fmt filled with 1 right out of 2.
        assertEquals("1 of 2 correct", ((TextView) result.findViewById(R.id.lblScore)).getText().toString());
        LinearLayout list = result.findViewById(R.id.resultList);
        QuestionRowView right = (QuestionRowView) list.getChildAt(0), wrong = (QuestionRowView) list.getChildAt(1);
        assertEquals(R.drawable.right, resId(right.correctionImage.getDrawable()));
        assertEquals(R.drawable.greengradient, resId(right.getBackground()));
        assertEquals(R.drawable.bad, resId(wrong.correctionImage.getDrawable()));
        assertEquals(R.drawable.redgradient, resId(wrong.getBackground()));

        wrong.performClick();
        // The row opens mode 0 at its own index, titled Review; Next is disabled on the last of
        // the two questions.
        TestActivity review = start(shadowOf(result).getNextStartedActivity()).get();
        assertEquals("Review", review.getTitle().toString());
        assertEquals(1, review.questionIndex);
        assertFalse(review.nextButton.isEnabled());
        int[] icons = {R.drawable.right, R.drawable.bad, R.drawable.right};
        int[] backgrounds = {R.drawable.greengradient, R.drawable.redgradient, R.drawable.greengradient, R.drawable.defaultgradient};
        for (int i = 0; i < 4; i++) {
            // Position i + 1 skips the heading row above the answers.
            View row = review.questionList.getAdapter().getView(i + 1, null, review.questionList);
            ImageView icon = row.findViewById(R.id.LST_ICON_CORRECT);
            if (i < 3)
                assertEquals(icons[i], resId(icon.getDrawable()));
            else
                assertEquals(GONE, icon.getVisibility());
            assertEquals(backgrounds[i], resId(row.getBackground()));
        }
        // Back in review finishes with no confirm dialog, so the count of shown dialogs stays the
        // same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        review.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(review.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    // Counted once per finished test, and kept for the next load of the bank.
    @Test
    public void statisticsCountFinishedTestsAcrossLoads() {
        ActivityController<TestResultActivity> result = finishTwoQuestions();
        // recreate passes saved state to onCreate, so the results are not recorded a second time
        // and the count stays 1.
        result.recreate();
        // Mode 0 on the two-question test at index 0, answered right once: 1 of 1 is 100%.
        TestActivity review = start(AppUtils.testIntent(result.get(), 0, 0)).get();
        String expected = "Times answered: 1\nSuccesses: 1\nFails: 0\nSuccess rate: 100%";
        assertEquals(expected, statistics(review));
        // open reloads the whole bank, and the same counts come back from the preferences.
        assertEquals(expected, statistics(open(2, 0)));
        review = open(2, 1);
        // Index 1 was answered once and wrong: 0 of 1 is 0%.
        assertEquals("Times answered: 1\nSuccesses: 0\nFails: 1\nSuccess rate: 0%", statistics(review));
    }

    @Test
    public void touchingTheImageOpensItsZoom() {
        TestActivity a = open(2, 1);
        // A single ACTION_DOWN is enough to start the zoom.
        a.questionImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent zoom = shadowOf(a).getNextStartedActivity();
        ImageView image = Robolectric.buildActivity(ImageZoomActivity.class, zoom).setup().get().findViewById(R.id.imageZoom);
        assertEquals("image", image.getTransitionName());
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // ImageZoomActivity shows the loaded bitmap unscaled, so these are the image file's own
        // sizes.
        assertEquals(320, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
    }

    @Test
    public void playButtonOpensTheQuestionsVideo() {
        // Index 1 has no video, so its button is hidden but keeps its space; index 2 has one.
        assertEquals(INVISIBLE, open(2, 1).playVideoButton.getVisibility());
        TestActivity a = open(2, 2);
        assertEquals(VISIBLE, a.playVideoButton.getVisibility());
        a.playVideoButton.performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        VideoView view = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get().findViewById(R.id.videoView);
        // The URI carries the raw resource id that getIdentifier found for the question's video
        // name.
        assertEquals("android.resource://com.theorytestukcarfree/" + R.raw.hazard_clip, shadowOf(view).getVideoURIString());
    }
}
