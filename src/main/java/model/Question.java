/*
 * Holds one question of the bank together with the user's progress on it. That is its content from
 * the JSON loader, the flag set during a mock exam, the saved answered and correct counts, and its
 * Answer list. isCorrect compares each answer's selected and correct flags, and both the results
 * screen and recordResults rely on it. The Parcel constructor reads fields back in exactly the
 * order writeToParcel writes them.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Question implements Parcelable {

    public int id, categoryId;
    public String text;
    /** Text of the heading row: the question's text, or null for a question given without text. */
    public String header;
    public String imagePath, videoName, explanation;
    public int requiredCount;
    public int marks;
    public boolean niExempt, flagged, showAd;
    /** Statistics: times answered, and times answered correctly. */
    public int answered, correct;
    /**
     * Holds Answer objects in a raw list, so readers cast each item.
     */
    public ArrayList answers = new ArrayList();

    public Question() {
    }

    protected Question(Parcel in) {
        // One int array in the order id, categoryId, requiredCount, marks, answered, correct, as
        // writeToParcel writes it.
        int[] ints = in.createIntArray();
        id = ints[0];
        categoryId = ints[1];
        requiredCount = ints[2];
        marks = ints[3];
        answered = ints[4];
        correct = ints[5];
        text = in.readString();
        header = in.readString();
        imagePath = in.readString();
        videoName = in.readString();
        explanation = in.readString();
        boolean[] flags = in.createBooleanArray();
        niExempt = flags[0];
        flagged = flags[1];
        showAd = flags[2];
        // Answers are rebuilt through Answer.CREATOR, so each comes back with its own selected
        // flag.
        answers = in.createTypedArrayList(Answer.CREATOR);
    }

    /** True when every answer is picked exactly when it is correct. */
    public boolean isCorrect() {
        // An empty list gives true. With correct flags {true, false}, picks {true, false} give
        // true, while picks {true, true} or no picks give false.
        for (Object item : answers) {
            Answer a = (Answer) item;
            if (a.selected != a.correct)
                return false;
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(new int[]{id, categoryId, requiredCount, marks, answered, correct});
        dest.writeString(text);
        dest.writeString(header);
        dest.writeString(imagePath);
        dest.writeString(videoName);
        dest.writeString(explanation);
        dest.writeBooleanArray(new boolean[]{niExempt, flagged, showAd});
        dest.writeTypedList(answers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
