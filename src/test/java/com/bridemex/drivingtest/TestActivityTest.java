/*
 * Robolectric tests of TestActivity, each started the way MainActivity does it, through
 * AppUtils.testIntent on a freshly loaded six-question bank. Judging by the titles and menus
 * asserted, mode 2 is the practice test, 1 the mock exam, 4 another practice mode and 0 the
 * review. The static helpers are shared with ResultAndMediaTest. pick turns an answer index into a
 * list row, and dialog and message read the latest dialog. press clicks one of its buttons and
 * runs what that posts, and idleFor moves the main looper's clock so timers and delayed posts
 * fire.
 */
package com.bridemex.drivingtest;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.theorytestukcarfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ui.question.QuestionRowView;
import model.Answer;
import model.Question;
import utils.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    // As MainActivity starts a test: the bank, in order, in AppUtils.sharedQuestions.
    static Intent intent(int mode, int question) {
        // Reloading clears picks and flags from any earlier test and keeps the intent's question
        // count equal to the bank.
        AppUtils.sharedQuestions = AppUtils.loadQuestions(DrivingApp.getInstance());
        return AppUtils.testIntent(DrivingApp.getInstance(), mode, question);
    }

    static ActivityController<TestActivity> start(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and first
        // dialogs exist on return.
        return Robolectric.buildActivity(TestActivity.class, intent).setup();
    }

    static TestActivity open(int mode, int question) {
        return start(intent(mode, question)).get();
    }

    static Question current(TestActivity a) {
        return (Question) a.questions.get(a.questionIndex);
    }

    static Answer answer(TestActivity a, int i) {
        return (Answer) current(a).answers.get(i);
    }

    // Taps answer i's row; a question with text has its heading row above the answers.
    static void pick(TestActivity a, int i) {
        // performItemClick with a null view; for a question with text, answer 2 is row 3.
        int row = current(a).header == null ? i : i + 1;
        a.questionList.performItemClick(null, row, row);
    }

    static void pickRight(TestActivity a) {
        // Taps each correct answer once in list order; earlier picks are left as they are.
        for (int i = 0; i < current(a).answers.size(); i++)
            if (answer(a, i).correct)
                pick(a, i);
    }

    static void idleFor(long millis) {
        // Advances the paused main looper by this much time, firing the CountDownTimer ticks and
        // delayed posts that fall due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        // Runs what the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int resId(Drawable drawable) {
        // The resource id the drawable was inflated from, so icons and backgrounds compare by id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    static Menu menu(TestActivity a) {
        // A fresh menu each call, so its items show the activity's state at that moment.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    static String label(TestActivity a) {
        return a.markLabel.getText().toString();
    }

    static String time(TestActivity a) {
        return a.timeLabel.getText().toString();
    }

    static void assertResultStarted(TestActivity a) {
        assertTrue(a.isFinishing());
        // getNextStartedActivity also removes the Intent from the shadow's queue.
        assertEquals(TestResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    static List<String> adLog() {
        List<String> log = new ArrayList<>();
        // Ad calls are seen only through their log lines under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAds"))
            log.add(item.msg);
        return log;
    }

    // Includes the answer-count warning and the radio-group rule.
    @Test
    public void practiceTestPicksAnswersAndFinishes() {
        TestActivity a = open(2, 0);
        assertEquals("Practice test", a.getTitle().toString());
        // Six is the bank's size; in practice mode the category name follows.
        assertEquals("Question 1 of 6 (Rules of the road)", label(a));
        assertFalse(a.prevButton.isEnabled());

        // Next with nothing picked warns and stays on the question.
        a.nextButton.performClick();
        assertEquals("Please mark one answer to continue.", message());
        assertEquals(0, a.questionIndex);
        // On a one-answer question a new pick clears the old one, and tapping a picked answer
        // clears it.
        pick(a, 1);
        pick(a, 0);
        assertTrue(answer(a, 0).selected);
        assertFalse(answer(a, 1).selected);
        pick(a, 0);
        assertFalse(answer(a, 0).selected);
        pick(a, 0);
        a.nextButton.performClick();
        assertEquals("Question 2 of 6 (Road signs)", label(a));

        // On a two-answer question a third pick drops the oldest: 0, then 1 and 3, leaves 1 and 3.
        pick(a, 0);
        a.nextButton.performClick();
        assertEquals("Please mark two answers to continue.", message());
        pick(a, 1);
        pick(a, 3);
        assertFalse(answer(a, 0).selected);
        assertTrue(answer(a, 1).selected && answer(a, 3).selected);
        a.prevButton.performClick();
        assertEquals(0, a.questionIndex);

        // From index 0 the first two Next clicks pass the questions already answered; picks start
        // at index 2, so the loop ends on index 5.
        for (int i = 0; i < 5; i++) {
            if (i >= 2)
                pickRight(a);
            a.nextButton.performClick();
        }
        assertEquals(5, a.questionIndex);
        assertEquals("Finish", a.nextButton.getText().toString());
        pickRight(a);
        a.nextButton.performClick();
        assertResultStarted(a);
    }

    // Includes the timer's minute borrow.
    @Test
    public void mockExamTimesFlagsAndReviewsTheFlagged() {
        TestActivity a = open(1, 0);
        assertEquals("Mock exam", a.getTitle().toString());
        // The instructions dialog takes the count and minutes from ExamConfig.
        assertTrue(message().startsWith("The exam has 6 questions and you have 57 minutes"));
        assertEquals("Question 1 of 6", label(a));
        // The mock exam hides the explanation button and the score menu item.
        assertEquals(GONE, a.explainButton.getVisibility());
        assertNull(menu(a).findItem(R.id.mnu_opc_score));
        // While the instructions are open the clock does not run: after 5 s it still reads 57:00.
        idleFor(5000);
        assertEquals("57:00", time(a));
        press(BUTTON_POSITIVE);
        // Once OK is pressed the label reads 56:59 at once, and 60 s later it reads 55:59.
        assertEquals("56:59", time(a));
        idleFor(60000);
        assertEquals("55:59", time(a));

        pickRight(a);
        a.nextButton.performClick();
        assertEquals(R.drawable.flag_off, resId(menu(a).findItem(R.id.mnu_opc_flag).getIcon()));
        shadowOf(a).clickMenuItem(R.id.mnu_opc_flag);
        assertEquals(R.drawable.flag_on, resId(menu(a).findItem(R.id.mnu_opc_flag).getIcon()));
        // A flagged question may be left unanswered; Next moves from index 1 to 2.
        a.nextButton.performClick();
        pickRight(a);
        a.nextButton.performClick();
        // Index 3 is flagged and then also skipped.
        shadowOf(a).clickMenuItem(R.id.mnu_opc_flag);
        a.nextButton.performClick();
        // Two clicks toggle index 4's flag back off, so that question is not reviewed.
        shadowOf(a).clickMenuItem(R.id.mnu_opc_flag);
        shadowOf(a).clickMenuItem(R.id.mnu_opc_flag);
        assertFalse(current(a).flagged);
        pickRight(a);
        a.nextButton.performClick();
        pickRight(a);
        a.nextButton.performClick();

        // After the last question only indexes 1 and 3 are reviewed, numbered 1 and 2 of 2.
        assertEquals("You will now review the questions you flagged.", message());
        assertEquals("Flagged questions", a.getTitle().toString());
        assertEquals(1, a.questionIndex);
        assertEquals("Question 1 of 2", label(a));
        // In the review the answer rule applies to the question skipped before.
        a.nextButton.performClick();
        assertEquals("Please mark two answers to continue.", message());
        pickRight(a);
        a.nextButton.performClick();
        assertEquals(3, a.questionIndex);
        assertEquals("Question 2 of 2", label(a));
        assertEquals("Finish", a.nextButton.getText().toString());
        pickRight(a);
        a.nextButton.performClick();
        assertResultStarted(a);
    }

    @Test
    public void timeUpShowsTheMessageAndPlaysTheTic() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a 400 ms length so the shadow players can prepare, and each
        // created player is collected.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        TestActivity a = open(1, 0);
        press(BUTTON_POSITIVE);
        // 57 minutes plus one second, past the end of the countdown.
        idleFor(57 * 60 * 1000 + 1000);
        assertEquals("00:00", time(a));
        assertEquals("Your time has run out.", message());
        assertTrue(dialog().isShowing());
        // The newest player is the time-up sound.
        assertEquals(R.raw.tic_tiempo, players.get(players.size() - 1).getSourceResId());
    }

    @Test
    public void explanationShowsItsLinesThenAnInterstitial() {
        TestActivity a = open(2, 0);
        a.explainButton.performClick();
        // The explanation's two lines are joined by a newline.
        assertEquals("Cars may drive at up to 70 mph on motorways.\nLower limits may be signed.", message());
        press(BUTTON_POSITIVE);
        // Closing the explanation preloads an interstitial and then shows it.
        assertEquals(List.of("preload admob-interstitial", "show admob-interstitial"), adLog());
        pickRight(a);
        a.nextButton.performClick();
        assertEquals(GONE, a.explainButton.getVisibility());
    }

    // Includes the menu's items by mode.
    @Test
    public void scoreFromTheMenuAsksThenFinishes() {
        TestActivity a = open(2, 0);
        // Practice has the score item but no flag item; the mock exam is the reverse.
        assertNull(menu(a).findItem(R.id.mnu_opc_flag));
        shadowOf(a).clickMenuItem(R.id.mnu_opc_score);
        assertEquals("Do you want to finish the test and see your score?", message());
        // No keeps the test running; Yes finishes it and starts the result.
        press(BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        shadowOf(a).clickMenuItem(R.id.mnu_opc_score);
        press(BUTTON_POSITIVE);
        assertResultStarted(a);
    }

    @Test
    public void autoAdvanceIsOnlyForPurchasedUsers() {
        TestActivity a = open(2, 0);
        pick(a, 0);
        // Without a purchase a pick does not move on, even after 200 ms.
        idleFor(200);
        assertEquals(0, a.questionIndex);
        PurchaseManager.getInstance(a).setPurchased(true);
        try {
            // Once purchased, a pick moves to the next question within 200 ms.
            pick(a, 1);
            idleFor(200);
            assertEquals(1, a.questionIndex);
        } finally {
            // Reset in finally, so later tests start unpurchased even when an assertion fails.
            PurchaseManager.getInstance(a).setPurchased(false);
        }
    }

    // Shown on Next every third question, before the answer check.
    @Test
    public void interstitialsArePreloadedAndShownEveryThirdQuestion() {
        TestActivity a = open(2, 2);
        pickRight(a);
        a.nextButton.performClick();
        // Moving from index 2 to 3 only preloads.
        assertEquals(List.of("preload admob-interstitial"), adLog());
        // Next on index 3 with nothing picked shows the ad first, and the answer check then keeps
        // the index at 3.
        a.nextButton.performClick();
        assertEquals(List.of("preload admob-interstitial", "show admob-interstitial"), adLog());
        assertEquals(3, a.questionIndex);
    }

    // The time left loses the time that passes between saving and restoring.
    @Test
    public void rotationKeepsQuestionPicksFlagsAndTimeLeft() {
        ActivityController<TestActivity> controller = start(intent(1, 0));
        TestActivity a = controller.get();
        press(BUTTON_POSITIVE);
        // 10 s into the exam before the first answer.
        idleFor(10000);
        pickRight(a);
        a.nextButton.performClick();
        shadowOf(a).clickMenuItem(R.id.mnu_opc_flag);
        pick(a, 0);
        String before = time(a);
        int dialogs = ShadowDialog.getShownDialogs().size();

        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        // Lowering savedTime by 65 s makes the save look 65 s older, so the restore takes 65 s
        // more off the clock; with about a second of ticks that gives the 66 below.
        state.putLong("savedTime", state.getLong("savedTime") - 65000);
        controller = Robolectric.buildActivity(TestActivity.class, a.getIntent()).setup(state);
        TestActivity b = controller.get();
        assertEquals("Mock exam", b.getTitle().toString());
        assertEquals(1, b.questionIndex);
        assertTrue(current(b).flagged);
        assertTrue(answer(b, 0).selected);
        // The restore shows no new dialog, so the instructions are not repeated.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(66, seconds(before) - seconds(time(b)), 1);
        idleFor(3000);
        // The timer runs on after the restore: 3 s more makes 69.
        assertEquals(69, seconds(before) - seconds(time(b)), 1);

        // Rotated again in the flagged review, on the second of two flags.
        b.nextButton.performClick();
        shadowOf(b).clickMenuItem(R.id.mnu_opc_flag);
        // Answers indexes 2 to 5; Next on index 5 opens the review of the flags on indexes 1 and
        // 2.
        for (int i = 2; i < 6; i++) {
            pickRight(b);
            b.nextButton.performClick();
        }
        // Answer 0, kept through rotation, and answer 2 give index 1 its two picks, so Next
        // reaches index 2.
        pick(b, 2);
        b.nextButton.performClick();
        assertEquals(2, b.questionIndex);
        state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        // Restoring in the review keeps the position, the 2 of 2 label and Finish.
        TestActivity c = Robolectric.buildActivity(TestActivity.class, b.getIntent()).setup(state).get();
        assertEquals(2, c.questionIndex);
        assertEquals("Question 2 of 2", label(c));
        assertEquals("Finish", c.nextButton.getText().toString());
        before = time(c);
        idleFor(3000);
        // With no change to savedTime, only the 3 s of running time are lost.
        assertEquals(3, seconds(before) - seconds(time(c)), 1);
        // Prev still works in the restored review, going back to index 1.
        c.prevButton.performClick();
        assertEquals(1, c.questionIndex);
    }

    private static int seconds(String time) {
        String[] parts = time.split(":");
        // Minutes times 60 plus seconds: "55:59" gives 3359.
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    // An ad question's row is not handed on to the next question's answer rows.
    @Test
    public void adRowIsNotReusedForAnswers() {
        Intent intent = intent(2, 3);
        // Index 3 becomes an ad question that needs no answer and keeps a single answer.
        Question ad = (Question) AppUtils.sharedQuestions.get(3);
        ad.showAd = true;
        ad.requiredCount = 0;
        ad.answers.subList(1, ad.answers.size()).clear();
        TestActivity a = start(intent).get();
        shadowOf(Looper.getMainLooper()).idle();
        a.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 4 shows only its own 4 rows, with no row left over from the ad.
        assertEquals(4, a.questionList.getChildCount());
    }

    @Test
    public void pictureAnswerShowsItsIcon() {
        TestActivity a = open(2, 3);
        // Position 1 is the first answer; a picture answer shows its 64 px icon in place of the
        // title.
        View row = a.questionList.getAdapter().getView(1, null, a.questionList);
        ImageView icon = row.findViewById(R.id.ImageCenter);
        assertEquals(VISIBLE, icon.getVisibility());
        assertEquals(GONE, row.findViewById(R.id.LST_TITLE_QUESTION).getVisibility());
        assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    // Flags 1 marks, 2 correction, 4 no thumbnail.
    @Test
    public void questionRowShowsMarksAndCorrection() {
        ArrayList bank = AppUtils.loadQuestions(DrivingApp.getInstance());
        // Bank index 1 has an image and two marks; index 4 is niExempt, worth one mark and without
        // a thumbnail.
        Question image = (Question) bank.get(1), exempt = (Question) bank.get(4);
        QuestionRowView row = new QuestionRowView(DrivingApp.getInstance());
        // Style 1 shows the thumbnail and marks, with no correction, on a gray background.
        row.bind(image, 1);
        assertEquals(VISIBLE, row.thumbnail.getVisibility());
        assertEquals("two marks", row.lblSection.getText().toString());
        assertEquals(GONE, row.lblNIExempt.getVisibility());
        assertEquals(GONE, row.correctionImage.getVisibility());
        assertEquals(R.drawable.graygradient, resId(row.getBackground()));
        row.bind(exempt, 1);
        assertEquals("one mark", row.lblSection.getText().toString());
        assertEquals(VISIBLE, row.lblNIExempt.getVisibility());
        assertEquals(GONE, row.thumbnail.getVisibility());

        // 2 | 4 is 6, which turns correction on and hides the thumbnail and info; with no picks
        // the question counts as wrong.
        row.bind(image, 2 | 4);
        assertEquals(GONE, row.thumbnail.getVisibility());
        assertEquals(GONE, row.infoLayout.getVisibility());
        assertEquals(R.drawable.bad, resId(row.correctionImage.getDrawable()));
        assertEquals(R.drawable.redgradient, resId(row.getBackground()));
        // Picking exactly the correct answers makes isCorrect true, so the row turns right and
        // green.
        for (Object answer : image.answers)
            ((Answer) answer).selected = ((Answer) answer).correct;
        row.bind(image, 2);
        assertEquals(R.drawable.right, resId(row.correctionImage.getDrawable()));
        assertEquals(R.drawable.greengradient, resId(row.getBackground()));
        // Style 0 uses the default background.
        row.bind(image, 0);
        assertEquals(R.drawable.defaultgradient, resId(row.getBackground()));
    }

    @Test
    public void modeFourAndMostFailedModeLabels() {
        // Mode 4 shows the practice title, the category and the score item.
        TestActivity a = open(4, 0);
        assertEquals("Practice test", a.getTitle().toString());
        assertEquals("Question 1 of 6 (Rules of the road)", label(a));
        assertNotNull(menu(a).findItem(R.id.mnu_opc_score));
        Intent intent = intent(2, 0);
        // MostFailedMode 1 drops the category from the label.
        intent.putExtra("MostFailedMode", 1);
        assertEquals("Question 1 of 6", label(start(intent).get()));
    }

    @Test
    public void backAsksBeforeLeavingATest() {
        TestActivity a = open(2, 0);
        // lastAction is static, so it is cleared first.
        AppUtils.lastAction = null;
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Do you want to leave the test?", message());
        // No leaves lastAction untouched; Yes finishes the test and sets it to "test_cancel".
        press(BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        assertNull(AppUtils.lastAction);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        press(BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals("test_cancel", AppUtils.lastAction);
    }
}
