package model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridemex.drivingtest.DrivingApp;

import java.io.IOException;
import java.io.InputStream;

// Loads the bank's pictures from the assets: question images from images/, answer icons from icons/.
public class ImageLoader {

    public static Bitmap loadImage(String name) {
        return load("images/" + name);
    }

    public static Bitmap loadIcon(String name) {
        return load("icons/" + name + ".png");
    }

    // Returns null when the file is missing.
    private static Bitmap load(String path) {
        try (InputStream in = DrivingApp.getInstance().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
