/*
 * Keeps the test state that activities hand to one another, plus the helpers around it.
 * loadQuestions parses assets/questions.json into new Question and Answer objects. It also
 * replaces categoryList and merges each question's saved counts from the statistics preferences.
 * recordResults adds a finished test to those counts and writes them back under the same keys.
 * Callers assign sharedQuestions before calling testIntent, because the intent carries its size
 * along with categoryList.
 */
package com.bridemex.drivingtest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import model.Answer;
import model.Category;
import model.ImageLoader;
import model.Question;
import utils.ExamConfig;

public class AppUtils {

    // The questions of the test in progress, and the bank's categories.
    public static ArrayList sharedQuestions = new ArrayList();
    /**
     * Replaced, not filled, by each loadQuestions call; testIntent sends whichever list is
     * current.
     */
    public static ArrayList categoryList = new ArrayList();
    /**
     * TestActivityTest expects "test_cancel" here after a test is left through the Back dialog.
     */
    public static String lastAction;

    // Each question's statistics, by question id.
    private static final String STATISTICS = "statistics";

    /**
     * Reads assets/questions.json into fresh questions, with the statistics kept for each, and
     * sets categoryList.
     */
    public static ArrayList loadQuestions(Context context) {
        SharedPreferences stats = context.getSharedPreferences(STATISTICS, Context.MODE_PRIVATE);
        try (InputStream in = context.getAssets().open("questions.json")) {
            // The "\\A" delimiter matches only the start of input, so next() returns the whole
            // file as one string.
            JSONObject bank = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            ArrayList categories = new ArrayList();
            JSONArray items = bank.getJSONArray("categories");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                categories.add(new Category(item.getInt("id"), item.getString("name")));
            }
            // Assigned as soon as the categories parse, so a question that fails to parse
            // afterwards leaves the new categories in place.
            categoryList = categories;

            ArrayList questions = new ArrayList();
            items = bank.getJSONArray("questions");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Question q = new Question();
                q.id = item.getInt("id");
                q.categoryId = item.getInt("category");
                // optString with a null fallback gives null for a missing key; a null header is
                // what tells the test helpers that no heading row sits above the answers.
                q.text = q.header = item.optString("text", null);
                q.imagePath = item.optString("image", null);
                q.videoName = item.optString("video", null);
                q.explanation = item.optString("explanation", null);
                // A question without "required" needs one answer; "marks" has no default, so a
                // missing value throws JSONException.
                q.requiredCount = item.optInt("required", 1);
                q.marks = item.getInt("marks");
                q.niExempt = item.optBoolean("niExempt");
                q.showAd = item.optBoolean("showAd");
                // Missing keys read as 0, so a question never answered starts at 0 of 0; reading
                // them here carries the counts into every fresh load.
                q.answered = stats.getInt("answered_" + q.id, 0);
                q.correct = stats.getInt("correct_" + q.id, 0);
                JSONArray answers = item.getJSONArray("answers");
                for (int j = 0; j < answers.length(); j++) {
                    JSONObject answer = answers.getJSONObject(j);
                    // New answers start unselected, which is why a reload clears every pick of an
                    // earlier test.
                    q.answers.add(new Answer(answer.getString("text"), answer.optBoolean("correct")));
                }
                questions.add(q);
            }
            return questions;
        } catch (IOException | JSONException e) {
            // Both failures become an unchecked exception with the cause kept, so
            // DrivingApp.onCreate and MainActivity need no catch.
            throw new IllegalStateException("The question bank cannot be read", e);
        }
    }

    /** Counts a finished test in each question's statistics, in memory and in the preferences. */
    public static void recordResults(Context context, ArrayList questions) {
        SharedPreferences.Editor editor = context.getSharedPreferences(STATISTICS, Context.MODE_PRIVATE).edit();
        for (Object item : questions) {
            Question q = (Question) item;
            // Every question in the list counts as answered, picked or not; a question at 3
            // answered and 2 correct that is now right becomes 4 and 3.
            q.answered++;
            if (q.isCorrect())
                q.correct++;
            // Stores the new totals rather than increments, so the preferences match the objects.
            editor.putInt("answered_" + q.id, q.answered).putInt("correct_" + q.id, q.correct);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a loadQuestions right after already sees the new counts.
        editor.apply();
    }

    /** The Intent that starts TestActivity on sharedQuestions, in the given mode and at the given question. */
    public static Intent testIntent(Context context, int mode, int question) {
        Intent intent = new Intent(context, TestActivity.class);
        intent.putExtra("Mode", mode);
        // Always 0 here; TestActivityTest shows that 1 drops the category name from the question
        // label.
        intent.putExtra("MostFailedMode", 0);
        intent.putExtra("Question", question);
        intent.putExtra("ReviewFromSearch", false);
        intent.putParcelableArrayListExtra("m_Categorias", categoryList);
        // Taken at call time, so sharedQuestions must already hold the test's questions.
        intent.putExtra("m_iTestQuestions", sharedQuestions.size());
        return intent;
    }

    // The exam is the whole of sharedQuestions. Answers and flags stay, as this runs again after rotation.
    public static void prepareMockExam() {
        // Only the count changes and the minutes keep ExamConfig's value, so a six-question bank
        // gives 6 questions and 57 minutes in the instructions.
        ExamConfig.questionsCount = sharedQuestions.size();
    }

    public static Dialog createDialog(Context context, String title, String message, String button, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, listener).create();
    }

    public static void showMessage(Context context, String title, String message, String button) {
        // With a null listener the button only dismisses the dialog.
        createDialog(context, title, message, button, null).show();
    }

    public static void showConfirmDialog(Context context, String title, String message, String no, String yes,
                                         DialogInterface.OnClickListener noListener, DialogInterface.OnClickListener yesListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(no, noListener).setPositiveButton(yes, yesListener).show();
    }

    // Null when the image cannot be loaded.
    public static Bitmap loadScaledBitmap(String path, int width, int height) {
        Bitmap bitmap = ImageLoader.loadImage(path);
        // Scales to exactly width by height, so the aspect ratio holds only if the caller passes
        // matching sizes.
        return bitmap != null ? Bitmap.createScaledBitmap(bitmap, width, height, true) : null;
    }
}
