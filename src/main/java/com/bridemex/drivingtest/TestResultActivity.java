/*
 * Results screen for the questions in AppUtils.sharedQuestions. It records them once in the
 * statistics and adds one QuestionRowView per question in correction style. It counts the correct
 * ones for the score line, and lets each row reopen its question in TestActivity's review mode 0.
 */
package com.bridemex.drivingtest;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.theorytestukcarfree.R;

import java.util.ArrayList;

import app.ui.question.QuestionRowView;
import model.Question;

public class TestResultActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);
        ArrayList questions = AppUtils.sharedQuestions;
        // The finished test counts in the statistics once, not again when this screen is recreated.
        if (savedInstanceState == null)
            AppUtils.recordResults(this, questions);

        int right = 0;
        LinearLayout list = findViewById(R.id.resultList);
        for (int i = 0; i < questions.size(); i++) {
            Question q = (Question) questions.get(i);
            if (q.isCorrect())
                right++;
            QuestionRowView row = new QuestionRowView(this);
            // Style 2 draws the right or bad icon with a green or red background, as
            // ResultAndMediaTest checks.
            row.bind(q, 2);
            // A final copy per row, so each listener opens its own question.
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(AppUtils.testIntent(TestResultActivity.this, 0, index));
                }
            });
            list.addView(row);
        }
        ((TextView) findViewById(R.id.lblScore)).setText(getString(R.string.score_fmt, right, questions.size()));
    }
}
