/*
 * Holds one answer's text, whether it is correct and whether the user picked it; it is Parcelable
 * so it travels inside a Question's parcel.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

public class Answer implements Parcelable {

    public String text;
    public boolean correct;
    public boolean selected;

    public Answer(String text, boolean correct) {
        this.text = text;
        // selected starts false, so a new answer is unpicked.
        this.correct = correct;
    }

    protected Answer(Parcel in) {
        text = in.readString();
        // Both flags travel as one boolean array, correct first and then selected, matching
        // writeToParcel.
        boolean[] flags = in.createBooleanArray();
        correct = flags[0];
        selected = flags[1];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeBooleanArray(new boolean[]{correct, selected});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}
