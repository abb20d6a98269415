/*
 * Pairs a category id, matched by Question.categoryId, with its name, and parcels them as an int
 * followed by a string.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

// Serializable as well, because TestActivity.finishTest passes the list as a Serializable extra.
public class Category implements Parcelable, Serializable {

    public int id;
    public String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        public Category createFromParcel(Parcel in) {
            // Reads id then name, the order writeToParcel writes them.
            return new Category(in.readInt(), in.readString());
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
