/*
 * Home screen whose two buttons start a test: Practice as mode 2 on the bank in file order, and
 * Mock exam as mode 1 on a shuffled copy. Either way a fresh bank goes into
 * AppUtils.sharedQuestions before testIntent builds the TestActivity intent at question 0.
 */
package com.bridemex.drivingtest;

import android.os.Bundle;
import android.view.View;

import com.theorytestukcarfree.R;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViewById(R.id.btnPractice).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startTest(2);
            }
        });
        findViewById(R.id.btnMockExam).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startTest(1);
            }
        });
    }

    // Each test gets the bank afresh, so no picks of an earlier test show; the mock exam shuffles it.
    private void startTest(int mode) {
        ArrayList questions = AppUtils.loadQuestions(this);
        if (mode == 1)
            Collections.shuffle(questions);
        AppUtils.sharedQuestions = questions;
        // testIntent reads the size of sharedQuestions, so the assignment above must come first.
        startActivity(AppUtils.testIntent(this, mode, 0));
    }
}
