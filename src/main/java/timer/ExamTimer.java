package timer;

import android.os.CountDownTimer;

// The mock exam's countdown; TestActivity supplies onTick and onFinish.
public abstract class ExamTimer extends CountDownTimer {

    public ExamTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
