/*
 * Runs a question-by-question test over the list shared through AppUtils.sharedQuestions, in one
 * of five integer modes: 0 shows right and wrong marks without allowing selection, 1 is a timed
 * exam that allows flags, 2 and 4 are untimed, and 3 steps only through flagged questions.
 * onCreate restores state from the saved bundle or the launching intent, binds views, then calls
 * setMode and showQuestion in that order. After that, the navigation buttons, back key, menu items
 * and image taps all go through handleAction or their own listeners. showQuestion refreshes the
 * label, image and QuestionAdapter, which draws an optional header row plus one row per answer.
 * Choices and flags are kept by changing Answer.selected and Question.flagged on the objects in
 * the shared list.
 */
package com.bridemex.drivingtest;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ads.InterstitialAds;
import com.theorytestukcarfree.R;
import model.Answer;
import model.Category;
import model.ImageLoader;
import model.Question;
import timer.ExamTimer;
import utils.AdSettings;
import utils.ExamConfig;
import utils.PurchaseManager;
import utils.SoundPlayer;
import app.ui.question.AdView;
import app.ui.question.QuestionRowView;

//Clase que procesa el examen o revision
public class TestActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Set in onCreate to the newest instance; the adapter's AdView, the purchase lookup and the
	 * zoom intent all go through it.
	 */
	public static TestActivity instance;
    //Estado del examen
	public int mode = 0;
	public int mostFailedMode = 0; //Indica el bloque elegido en preguntas mas falladas
	/**
	 * Zero-based index into questions of the shown question; labels add 1 for display.
	 */
	public int questionIndex = 0;
	private Question currentQuestion;
	/**
	 * rowCount is answers plus one header row; testQuestionCount is only carried through to the
	 * result screen.
	 */
	private int questionTotal, rowCount, testQuestionCount;
	/**
	 * flaggedPosition is the zero-based rank of the shown question among flagged questions in mode
	 * 3. flaggedCount is the total number of flags, counted when the last question is passed.
	 */
	private int secondsLeft, minutesLeft, flaggedPosition, flaggedCount;
	public boolean reviewFromSearch = false;
    private ArrayList categories;

	//Referencias
	public ArrayList questions;
	/**
	 * Milliseconds the ExamTimer is started with; set only by restoreTimer.
	 */
	private long millisLeft;

	//Variables de control
	boolean testStarted;
	/**
	 * True in modes 0, 2 and 4; showQuestion shows the explain button only when this is set and an
	 * explanation exists.
	 */
	boolean showScore;

	//El objeto que guarda el tiempo
	ExamTimer examTimer = null;
	/**
	 * A single 100 ms delay that gives the auto-advance after a complete answer. onItemClick
	 * restarts it, and it is cancelled before leaving the screen for the score, video or zoom.
	 */
	CountDownTimer countdownTimer = new CountDownTimer(100, 100) {
		public void onFinish() {
			onTimerFinished();
		}

		public void onTick(long millisUntilFinished) {
		}
	};

	//Controles
	ListView questionList;
	TextView markLabel, timeLabel;
	ImageView questionImage;
    LinearLayout imageLayout;
	ViewGroup topBannerContainer;
	ViewGroup bottomBannerContainer;
	ImageButton infoButton, explainButton, playVideoButton;
	Button prevButton, nextButton;

	QuestionAdapter questionAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		instance = this;
		//Obtenemos datos
        if (savedInstanceState != null) {
            // On recreation every value comes from the bundle, and AppUtils.sharedQuestions is
            // pointed back at the restored list so other screens share it again.
            mode = savedInstanceState.getInt("Mode");
            mostFailedMode = savedInstanceState.getInt("MostFailedMode");
            questionIndex = savedInstanceState.getInt("Question");
            reviewFromSearch = savedInstanceState.getBoolean("ReviewFromSearch");
            questions = AppUtils.sharedQuestions = savedInstanceState
                    .getParcelableArrayList("List_Questions");
            testStarted = savedInstanceState.getBoolean("m_bTestStarted");
            categories = savedInstanceState.getParcelableArrayList("m_Categorias");
            testQuestionCount = savedInstanceState.getInt("m_iTestQuestions");
            flaggedCount = savedInstanceState.getInt("FlaggedCount");
            flaggedPosition = savedInstanceState.getInt("FlaggedPosition");
        } else {
            // On first launch the extras must be present, and the question list must already have
            // been placed in AppUtils.sharedQuestions by the caller; both flag fields start at 0.
            mode = getIntent().getExtras().getInt("Mode");
            mostFailedMode = getIntent().getExtras().getInt("MostFailedMode");
            questionIndex = getIntent().getExtras().getInt("Question");
            reviewFromSearch = getIntent().getExtras().getBoolean("ReviewFromSearch");
            questions = AppUtils.sharedQuestions;
            categories = getIntent().getExtras().getParcelableArrayList("m_Categorias");
            testQuestionCount = getIntent().getExtras().getInt("m_iTestQuestions");
        }

		//Tomamos los controles
		bindViews();

		// bindViews must come first because setMode touches views. setMode must precede
		// showQuestion because it sets questionTotal, and in mode 3 it already moves to a flagged
		// question.
		setMode(mode);
		updateTimeLabel();
		showQuestion(questionIndex);

		//Pre carga publicidad
        InterstitialAds.preload(this, getString(R.string.anuncio_admob), getString(R.string.app_amazon_interstitial_uuid), getString(R.string.app_huawei_interstitial_uuid), null, true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu optionsMenu) {
		getMenuInflater().inflate(R.menu.menu_test, optionsMenu);
		// The flag item exists only in mode 1 and shows the current question's flag state. The
		// score item is removed in modes 0, 1 and 3, so it appears only in 2 and 4.
		if (mode == 1) {
			if(currentQuestion!=null){
                optionsMenu.findItem(R.id.mnu_opc_flag).setIcon(currentQuestion.flagged?R.drawable.flag_on:R.drawable.flag_off);
			}
		} else {
			optionsMenu.removeItem(R.id.mnu_opc_flag);
		}
		if (mode == 1 || mode == 0 || mode == 3) {
			optionsMenu.removeItem(R.id.mnu_opc_score);
		}

		return optionsMenu.hasVisibleItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops both timers so their callbacks no longer update this activity's views.
		cancelTimers();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
    protected void onPause() {
        super.onPause();
    }

	@Override
	public void onEnterAnimationComplete() {
		super.onEnterAnimationComplete();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Flagging goes through handleAction so the icon and the Next label refresh together.
		case R.id.mnu_opc_flag: {
			handleAction(ACTION_FLAG);
			break;
		}
		case R.id.mnu_opc_score: {
			SoundPlayer.play(R.raw.click, this);
			countdownTimer.cancel();
			confirmScore();
			break;
		}

		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed; handleAction decides whether to leave directly or ask
		// first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleAction(ACTION_BACK);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("Mode", mode);
		outState.putInt("MostFailedMode", mostFailedMode);
		outState.putInt("Question", questionIndex);
		outState.putBoolean("ReviewFromSearch", reviewFromSearch);
		outState.putParcelableArrayList("List_Questions", questions);
		// Remaining time and a wall-clock stamp are written only once the exam timer has been
		// started.
		if (testStarted) {
			outState.putInt("m_iMinutes", minutesLeft);
			outState.putInt("m_iSeconds", secondsLeft);
			outState.putLong("savedTime", System.currentTimeMillis());
		}
		outState.putBoolean("m_bTestStarted", testStarted);
		outState.putParcelableArrayList("m_Categorias", categories);
		outState.putInt("m_iTestQuestions", testQuestionCount);
		outState.putInt("FlaggedCount", flaggedCount);
		outState.putInt("FlaggedPosition", flaggedPosition);
		super.onSaveInstanceState(outState);
	}

	private void showQuestion(int num) {
		questionIndex = num;
		currentQuestion = (Question) questions.get(num);
		rowCount = currentQuestion.answers.size() + 1; // Respuestas mas la fila
														// de cabecera.
		refreshMenu();
		// Linear search of AppUtils.categoryList by id; the name stays empty when no category
		// matches.
		String category = "";
		for (Object item : AppUtils.categoryList) {
			Category cat = (Category) item;
			if (cat.id == currentQuestion.categoryId) {
				category = cat.name;
				break;
			}
		}
		// Modes 0 and 4, and mode 2 with mostFailedMode 0, include the category. Mode 3 shows the
		// rank among flagged questions: with flags at indexes 2, 5 and 9, showing index 5 gives 2
		// of 3, because countFlaggedUpTo counts through the index inclusive.
		if ((mode==2 && mostFailedMode == 0) || mode == 0 || mode == 4) {
			markLabel.setText(getString(R.string.question_cat_format, questionIndex + 1, questionTotal, category));
		} else if (mode == 3) {
			markLabel.setText(getString(R.string.question_format, countFlaggedUpTo(questionIndex), flaggedCount));
		} else {
			markLabel.setText(getString(R.string.question_format, questionIndex + 1, questionTotal));
		}


		// The image area appears only when a path is set and the loader returns a bitmap. The
		// video button is updated only when an image path exists.
		if (currentQuestion.imagePath != null) {
			playVideoButton.setVisibility(currentQuestion.videoName != null ? View.VISIBLE : View.INVISIBLE);
            String bmpFile = currentQuestion.imagePath;
            Log.d("Imagen", bmpFile + "*************");
            Bitmap imagen = ImageLoader.loadImage(bmpFile);
            if (imagen != null) {
                questionImage.setImageBitmap(imagen);
                imageLayout.setVisibility(View.VISIBLE);
            } else {
                imageLayout.setVisibility(View.GONE);
            }
		} else {
            imageLayout.setVisibility(View.GONE);
		}

		// The adapter is rebound before scrolling so position 0 refers to the new question's rows.
		questionAdapter.bind(currentQuestion, rowCount, mode);
		questionList.setSelection(0);

		// Ad questions get no choice mode; all other questions use multiple choice, since
		// single-answer limits are enforced in onItemClick.
		if (currentQuestion.showAd) {
			questionList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		} else {
			if (questionList.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE)
				questionList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);


		}

		updateNavButtons();
		explainButton.setVisibility(showScore && currentQuestion.explanation != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * Previous is disabled on the first item: flagged rank 0 in mode 3, index 0 otherwise. Next
	 * turns into a finish label on the last flagged question in mode 3, or on the last question in
	 * modes 1, 2 and 4. In mode 0, Next is disabled on the last question.
	 */
	private void updateNavButtons() {
        String nextText = getString(R.string.next_button);

        prevButton.setEnabled(true);

        if(mode == 3){
            if(flaggedPosition == 0)
                prevButton.setEnabled(false);
        } else{
            if(questionIndex == 0)
                prevButton.setEnabled(false);
        }

        nextButton.setEnabled(true);

        if (mode == 3 && countFlaggedUpTo(questionIndex) == flaggedCount) { //Ultima pregunta marcada
            nextText = getString(R.string.finish_test);
        } else if (questionIndex == questionTotal - 1) { // Ultima pregunta?
            if (mode == 1 || mode == 2 || mode == 4)
                nextText = getString(R.string.finish_test);
            else if (mode == 0)
                nextButton.setEnabled(false);
        }

        nextButton.setText(nextText);
	}


	// Cuenta banderas hasta una posicion (count)
	int countFlaggedUpTo(int count) {
		int flaggedCount = 0;
		for (int i = 0; i < questions.size(); i++) {
			Question q = (Question) questions.get(i);
			if (q.flagged)
				flaggedCount++;
			if (i == count)
				break;
		}
		return flaggedCount;
	}

	private void updateTimeLabel() {
		timeLabel.setText(getString(R.string.time_fmt, minutesLeft, secondsLeft));
	}

	/**
	 * Timers are stopped before leaving so no tick or auto-advance fires afterwards; the result
	 * screen receives the mode, block, categories and question count.
	 */
	private void finishTest() {
		cancelTimers();
		finish();
		Intent intent = new Intent(this, TestResultActivity.class);
		intent.putExtra("Mode", mode);
		intent.putExtra("MostFailedMode", mostFailedMode);
		intent.putExtra("m_Categorias", categories);
		intent.putExtra("m_iTestQuestions",testQuestionCount);
		startActivityForResult(intent, 0);
	}


	/**
	 * Shows the flagged question whose zero-based rank equals count; with flags at 2, 5 and 9,
	 * goToFlagged(1) shows index 5. If count is out of range, only flaggedPosition changes and
	 * nothing is shown.
	 */
	private void goToFlagged(int count) {
		flaggedPosition = count;
		int flaggedCount = 0;
		for (int i = 0; i < questions.size(); i++) {
			Question q = (Question) questions.get(i);
			if (q.flagged) {
				if (flaggedCount == count) {
					showQuestion(i);
					return;
				}
				flaggedCount++;
			}
		}
	}

	/**
	 * Only the confirming button has a listener, and it ends the test; the other button just
	 * closes the dialog.
	 */
	private void confirmScore() {
		AppUtils.showConfirmDialog(this, getString(R.string.warning), getString(R.string.score_confirmation), getString(R.string.no), getString(R.string.yes), null, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				finishTest();
			}
		});
	}

	private static final int ACTION_BACK = 0, ACTION_PREVIOUS = 1, ACTION_NEXT = 2, ACTION_FLAG = 3, ACTION_EXPLAIN = 4,
			ACTION_STATISTICS = 6, ACTION_SHOW_VIDEO = 7;


	/**
	 * Passes only when exactly requiredCount answers are selected, except that a flagged question
	 * in mode 1 may be left incomplete. The message takes its number word from the numbers array
	 * at index requiredCount.
	 */
	private boolean checkAnswered(){
        if (countSelected() != currentQuestion.requiredCount && !(currentQuestion.flagged && mode == 1)) {
            //Obtenemos la cantidad de respuestas desde el Array de Strings.
            Resources res = getResources();
            String message = res.getQuantityString(R.plurals.x_answer_to_continue, currentQuestion.requiredCount, res.getStringArray(R.array.numbers)[currentQuestion.requiredCount]);
            AppUtils.showMessage(this, getString(R.string.warning), message, getString(R.string.ok));
            return false;
        } else {

            return true;
        }
    }

	private void handleAction(int action) {
		// Every action plays the click sound first.
		SoundPlayer.play(R.raw.click, this);
		
		switch (action) {
		case ACTION_NEXT: {
			if (mode==0) {
				showQuestion(questionIndex + 1);
			} else if (mode == 1 || mode == 2 || mode == 4){
                // An interstitial is shown every AdSettings interval when moving forward, never
                // from index 0. With interval 5 it appears when leaving indexes 5 and 10, before
                // the answer check runs.
                if (questionIndex != 0 && (questionIndex % AdSettings.getInterstitialInterval()) == 0)
                    InterstitialAds.show(this, getString(R.string.anuncio_admob), getString(R.string.app_huawei_interstitial_uuid), null);

                    if (checkAnswered()) {
                        if (questionIndex < questionTotal - 1) {
                            showQuestion(questionIndex + 1);
                        } else {
                            // Passing the last question either switches to mode 3, starting at
                            // flaggedPosition with the exam timer still running, or ends the test
                            // when nothing is flagged.
                            flaggedCount = countFlagged();
                            if (flaggedCount > 0) {
                                AppUtils.showMessage(this, getString(R.string.flagged_questions_title), getString(R.string.flagged_questions_text), getString(R.string.ok));
                                setMode(3);
                            } else //Finaliza la prueba
                                finishTest();
                        }
                    }
			} else if (mode == 3) {
				if (checkAnswered()) {
					// In mode 3, moves to the next flagged question, or finishes after the last
					// one.
					if (flaggedPosition < flaggedCount - 1)
						goToFlagged(flaggedPosition + 1);
					else
						// Si es la ultima bandera finalizamos.
						finishTest();
				}
			}

			break;
		}

		case ACTION_PREVIOUS: {
			// The Previous button is disabled at the first item, so this never asks for a negative
			// index.
			if (mode == 3){
				goToFlagged(flaggedPosition - 1);
			} else{
                showQuestion(questionIndex - 1);
            }

			break;
		}

		case ACTION_BACK: {
			// Mode 0 leaves without asking; other modes confirm first and record test_cancel in
			// AppUtils.lastAction.
			if (mode == 0) {
				finish();
			} else {
				AppUtils.showConfirmDialog(this, getString(R.string.exit), getString(R.string.exit_confirm),
					getString(R.string.no), getString(R.string.yes), null, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppUtils.lastAction = "test_cancel";
							finish();
				    	}
                    });
			}
			break;
		}

		case ACTION_FLAG: {
			// Toggling a flag changes only the question object; the menu icon and the Next label
			// are refreshed because the flag count up to this question may change.
			currentQuestion.flagged = !currentQuestion.flagged;
			refreshMenu();
			updateNavButtons();

			break;
		}

		case ACTION_EXPLAIN: {
			// The explanation's br tags become newlines. The dialog cannot be cancelled, so it
			// closes only through OK, which also shows an interstitial.
			Dialog dlg = AppUtils.createDialog(this, getString(R.string.explanation), currentQuestion.explanation.replace("<br/>", "\n"), getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
					InterstitialAds.show(TestActivity.this, getString(R.string.anuncio_admob), getString(R.string.app_huawei_interstitial_uuid),null);
                    dlg.dismiss();
				}

			});
			dlg.setCancelable(false);
			dlg.show();

			break;
		}

		case ACTION_STATISTICS: {
            // Success rate as a truncated percentage: 6 correct of 8 answered gives 75. It is 0
            // when the question was never answered, which also avoids dividing by zero.
            int rate = currentQuestion.answered != 0 ? (int) (1f * currentQuestion.correct / currentQuestion.answered * 100) : 0;
            String labels = getString(R.string.question_answered_fmt, currentQuestion.answered) + "\n" +
                    getString(R.string.successes_fmt, currentQuestion.correct) + "\n" +
                    getString(R.string.fails_stats_fmt, currentQuestion.answered - currentQuestion.correct) + "\n" +
                    getString(R.string.percent_rate_fmt, rate);
            AppUtils.showMessage(this, getString(R.string.statistics), labels, "OK");
			break;
		}

		case ACTION_SHOW_VIDEO: {
			// Cancels a pending auto-advance so it does not fire while the video screen is open.
			countdownTimer.cancel();
            Intent i = new Intent(this,VideoPlayerActivity.class);
            i.putExtra("VideoName", currentQuestion.videoName);
            startActivity(i);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
			break;
		}

		}
	}

	/**
	 * Counts flags across the whole list, unlike countFlaggedUpTo.
	 */
	private int countFlagged() {
		int c = 0;
		// Cuenta las banderas marcadas hasta este momento.
		for (int i = 0; i < questions.size(); i++) {
			Question q = (Question) questions.get(i);
			if (q.flagged)
				c++;
		}
		return c;
	}

	private int countSelected() {
		int answeredCount = 0;
		for (int i = 0; i < currentQuestion.answers.size(); i++) {
			Answer a = (Answer) currentQuestion.answers.get(i);
			if (a.selected)
				answeredCount++;
		}
		return answeredCount;
	}

	/**
	 * Starts from stored minutes and seconds, defaulting to the full ExamConfig.minutes. Time
	 * passed since savedTime is subtracted and the result is clamped at 0. Example: 12:30 saved
	 * and 90 s elapsed gives 750000 − 90000 = 660000 ms, shown as 11:00.
	 */
	private void restoreTimer() {
		minutesLeft = getPrefs().getInt("m_iMinutes", ExamConfig.minutes);
		secondsLeft = getPrefs().getInt("m_iSeconds", 0);
		millisLeft = (minutesLeft * (long) 60 + secondsLeft) * 1000;
		long savedTime = getPrefs().getLong("savedTime");
		if (savedTime != 0) {
			long elapsed = System.currentTimeMillis() - savedTime;
			millisLeft -= elapsed;
			if (millisLeft < 0)
				millisLeft = 0;
			minutesLeft = (int) (millisLeft / 1000 / 60);
			secondsLeft = (int) (millisLeft / 1000 - minutesLeft * 60);
		}
	}

	/**
	 * Ticks once a second for millisLeft. The displayed clock is kept by decrementing the fields
	 * rather than from millisUntilFinished.
	 */
	void startTimer() {
		examTimer = new ExamTimer(millisLeft, 1000) {

			@Override
			public void onFinish() {
				onTimeUp();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Borrowing example: at 3:00 a tick sets seconds to −1, which becomes 59 with
				// minutes 2. If minutes drop below 0, the clock is pinned at 0:00.
				secondsLeft--;
				// Cuando es negativo se toma como 59 o en este caso -1 no valdria
				if ((secondsLeft < 0) || (secondsLeft > 59)) {
					secondsLeft += 60;
					minutesLeft--;
					if (minutesLeft < 0) {
						secondsLeft = minutesLeft = 0;
					}
				}
				updateTimeLabel();
			}
		};
		examTimer.start();
	}

	/**
	 * Time running out only zeroes the clock and warns; the test is not ended here. The message
	 * goes to whichever BaseActivity is current, such as the video or zoom screen, and any
	 * exception it throws is ignored.
	 */
	private void onTimeUp() {
		secondsLeft = minutesLeft = 0;
		updateTimeLabel();
		BaseActivity currentActivity = BaseActivity.current();
		if (currentActivity.isAlive()) {
			try {

				SoundPlayer.play(R.raw.tic_tiempo, currentActivity);

				AppUtils.showMessage(currentActivity, getString(R.string.txt_time_up), getString(R.string.msg_overtime), getString(R.string.ok));

			} catch (Exception e) {
			}
		}
	}

	/**
	 * The auto-advance goes ahead only if the selection still matches requiredCount when the delay
	 * ends.
	 */
	void onTimerFinished() {
		if (countSelected() == currentQuestion.requiredCount)
			handleAction(ACTION_NEXT);
	}

	private void refreshMenu() {
		invalidateOptionsMenu();
	}

	/**
	 * questionTotal is reset from the list size on every mode change.
	 */
	void setMode(int mode) {
		this.mode = mode;
		questionTotal = questions.size();
		switch (mode) {
		case 0: {
			setTitle(getString(R.string.test_review_title));
			// Review mode uses a transparent selector, so tapped rows show no highlight.
			questionList.setSelector(android.R.color.transparent);
			showScore = true;
			timeLabel.setVisibility(View.INVISIBLE);
			break;
		}

		case 1: {
			setTitle(getString(R.string.test_mock_title));
			AppUtils.prepareMockExam();
			showScore = false;
			findViewById(R.id.TestTime).setVisibility(View.VISIBLE);
			// Remaining time is loaded and shown before the instructions, so the label is right
			// while the dialog is open.
			restoreTimer();
			updateTimeLabel(); //
			if (!testStarted) { // Para que no muestre las instrucciones siempre
								// que se rote el movil.
				Dialog dlg = AppUtils.createDialog(this, getString(R.string.header_instructions), getString(R.string.instructions, ExamConfig.questionsCount, ExamConfig.minutes), getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {
						// On first entry the clock starts only after the instructions are
						// confirmed, and testStarted is set at that point.
						startTimer();
						testStarted = true;
					}
				});
				dlg.setCancelable(false);
				dlg.show();
			} else
				startTimer();
			break;
		}

		case 2: {
			setTitle(getString(R.string.test_practice_title));
			showScore = true;
			timeLabel.setVisibility(View.INVISIBLE);
			break;
		}

		case 3: {
			setTitle(getString(R.string.test_flaged_title));
			// flaggedPosition is 0 on entry from the last question, or the restored one after
			// rotation, where the exam's timer also starts again.
			goToFlagged(flaggedPosition);
			// The null check prevents a second timer when arriving from mode 1, where the exam
			// timer is still running.
			if (testStarted && examTimer == null) {
				restoreTimer();
				startTimer();
			}
			showScore = false;
			break;
		}
		case 4: {
			setTitle(getString(R.string.test_practice_title));
			showScore = true;
			timeLabel.setVisibility(View.INVISIBLE);
			break;
		}
		}
		// Se refresca el menu segun el modo.
		refreshMenu(); 														
	}

	/**
	 * examTimer is nulled so setMode(3) can tell that no timer is running.
	 */
	void cancelTimers() {
		if (examTimer != null) {
			examTimer.cancel();
			examTimer = null;
		}
		countdownTimer.cancel();
	}

	/**
	 * Rows are shifted so that index 0 is the header. In review mode (0) taps change nothing.
	 */
	public void onItemClick(AdapterView adpView, View view, int which, long id) {
		// Sin cabecera la primera fila ya es una respuesta
		if (currentQuestion.header == null)
			which++;
		if (which > 0) {
			if (mode != 0) {
				int pos = which - 1;
				if (which > 0) {
					Answer answer = (Answer) currentQuestion.answers.get(pos);
					if (answer.selected)
						answer.selected = false;
					else {
						// //Caso para pregunta de una sola opcion.
						answer.selected = true;
						// Going over the limit clears the first other selected answer, so with
						// requiredCount 1 and A selected, tapping C leaves only C.
						if (countSelected() > currentQuestion.requiredCount)
							for (int i = 0; i < currentQuestion.answers.size(); ++i) {
								Answer temp = (Answer) currentQuestion.answers.get(i);
								if (i != pos && temp.selected) {
									temp.selected = false;
									break;
								}
							}


						// Auto-advance applies only for purchased users, not on the last question
						// and not in mode 3. The timer is cancelled before restarting, so rapid
						// taps give a single advance.
						if(countSelected() == currentQuestion.requiredCount && PurchaseManager.getInstance(TestActivity.instance).isPurchased()){
							if(questionIndex<(questionTotal-1) && mode!=3){
	                            countdownTimer.cancel();
	                            countdownTimer.start();
	                        }
						}
					}
					questionAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	// Adaptador para construir la lista de preguntas.
	private class QuestionAdapter extends BaseAdapter {
		/**
		 * Row count from bind: rowCount, minus one when the question has no header.
		 */
		private int count;

		private Question question;

		private int mode;

		private LayoutInflater inflater;

		/**
		 * One shared view, returned for every row after the first on an ad question.
		 */
		private AdView adView;

		public QuestionAdapter() {
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			adView = new AdView(instance);
		}

		/**
		 * The ad view gets mode 2 when the review came from search, 1 in review mode, and 0
		 * otherwise.
		 */
		public void bind(Question question, int count, int mode) {
			this.question = question;
			this.count = count;
			this.mode = mode;
			if (currentQuestion.showAd) {
                int adMode = reviewFromSearch ? 2 : (mode == 0 ? 1 : 0);
                adView.update(currentQuestion,adMode);
            }
			if (question.header == null)
				this.count--;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public String getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		/**
		 * Type 0 is the question header row and type 1 is an answer row. Keeping them separate
		 * stops convertView being reused across the two layouts. An ad question's shared adView
		 * rows are ignored, so they are never reused as answer rows.
		 */
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Without a header, position 0 becomes pos 1 and is typed as an answer row.
			int pos = position;
			if (position != 0 && question.showAd)
				return IGNORE_ITEM_VIEW_TYPE;
			if (question.header == null)
				pos++;
            return pos == 0 ? 0 : 1;
		}

		/**
		 * The same position shift as getItemViewType applies: the header row reuses or creates a
		 * QuestionRowView, and answer rows inflate row_answer when no view is given.
		 */
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			int pos = index;
			if (index!=0 && question.showAd)
				return adView;
			if (question.header == null)
				pos++;
			if (pos == 0) {
                if (convertView == null)
					convertView = new QuestionRowView(TestActivity.this);
                ((QuestionRowView)convertView).bind(question,5);
			}else {
				View v = convertView;
				if (v == null)
					v = inflater.inflate(R.layout.row_answer, parent, false);
				LinearLayout cellLayout = v.findViewById(R.id.backCell);
				final TextView txtLabel = v.findViewById(R.id.LST_TITLE_QUESTION);
				final ImageView icon = v.findViewById(R.id.LST_ICON_CORRECT);
                final ImageView iconImage = v.findViewById(R.id.ImageCenter) ;
				final ImageView letra = v.findViewById(R.id.letter);

                txtLabel.setTypeface(Typeface.DEFAULT);

				// pos − 1 because pos 0 is the header; without a header, list position 0 maps to
				// answer 0.
				Answer answer = (Answer) question.answers.get(pos - 1);
					letra.setVisibility(View.VISIBLE);
				if(mode!=0){
					letra.setVisibility(View.VISIBLE);
					letra.setBackgroundResource(answer.selected ? R.drawable.r_check_on: R.drawable.r_check_off);
				} else {
                   letra.setVisibility(View.GONE);
               }


                // Blue marks a selection only outside review; in review the colours below replace
                // this background.
                if (answer.selected && mode != 0)
                    cellLayout.setBackgroundResource(R.drawable.bluegradient);
                else
                    cellLayout.setBackgroundResource(R.drawable.defaultgradient);

                
                // Text starting with @ names an icon loaded from the rest of the string; charAt(0)
                // requires the text to be non-empty.
                String cellText = answer.text;
                char firstCharacter = cellText.charAt(0);
                
                if(firstCharacter != '@') {
                    txtLabel.setVisibility(View.VISIBLE);
                    txtLabel.setText(cellText);
                    iconImage.setVisibility(View.GONE);
                    
                }else {
	                iconImage.setVisibility(View.VISIBLE);
	                txtLabel.setVisibility(View.GONE);
                    iconImage.setImageBitmap(ImageLoader.loadIcon(cellText.substring(1)));

                }

				// In review, correct answers get a tick on green and selected wrong answers a
				// cross on red; unselected wrong answers keep the default background with no icon.
				if (mode == 0) {
					if (answer.correct) {
						icon.setVisibility(View.VISIBLE);
						icon.setImageResource(R.drawable.right);
						cellLayout.setBackgroundResource(R.drawable.greengradient);
					} else if (answer.selected)   {
						icon.setVisibility(View.VISIBLE);
						icon.setImageResource(R.drawable.bad);
                        cellLayout.setBackgroundResource(R.drawable.redgradient);
                    } else {
						icon.setVisibility(View.GONE);
					}
				} else
					icon.setVisibility(View.GONE);
				return v;
			}
			return convertView;
		}
	}

	/**
	 * Must run after instance is set, because the adapter created here builds its AdView from
	 * instance.
	 */
	public void bindViews() {
		timeLabel = findViewById(R.id.TestTime);
		markLabel = findViewById(R.id.lblMark);
		questionImage = findViewById(R.id.imageQuestion);
		playVideoButton = findViewById(R.id.bt_play_video);
		playVideoButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				handleAction(ACTION_SHOW_VIDEO);

			}});
        imageLayout = findViewById(R.id.layoutImage);
		topBannerContainer  = findViewById(R.id.topBannerContainer);
		bottomBannerContainer  = findViewById(R.id.bottomBannerContainer);

        infoButton = findViewById(R.id.bt_info);
		infoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleAction(ACTION_STATISTICS);
			}
		});
		explainButton = findViewById(R.id.bt_explain);
		explainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleAction(ACTION_EXPLAIN);
			}
		});

		prevButton = findViewById(R.id.PrevQuestion);
		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleAction(ACTION_PREVIOUS);
			}

		});
		nextButton = findViewById(R.id.NextQuestion);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleAction(ACTION_NEXT);
			}

		});
		// Touch-down on an image opens the zoom screen with a shared-element transition named
		// image. Returning true consumes every touch on the image.
		questionImage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && currentQuestion.imagePath!=null) {

                	countdownTimer.cancel();

                    SoundPlayer.play(R.raw.click, TestActivity.instance);
                    Intent i = new Intent(instance, ImageZoomActivity.class);

                    i.putExtra("Image_Zoom", currentQuestion.imagePath);

					/*
					 * Se crea un bundle con la animacion de transicion compartida de la imagen
					 */
					ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(TestActivity.this, questionImage, "image");

					startActivity(i, options.toBundle());
					
                }
                return true;
            }
        });

		// The activity itself handles row taps, through onItemClick.
		questionList = findViewById(R.id.listQuestions);
		questionList.setOnItemClickListener(this);
		questionAdapter = new QuestionAdapter();
		questionList.setAdapter(questionAdapter);


	}



}
