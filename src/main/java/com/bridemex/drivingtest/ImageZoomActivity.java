package com.bridemex.drivingtest;

import android.os.Bundle;
import android.widget.ImageView;

import com.theorytestukcarfree.R;

import model.ImageLoader;

// Shows the question's image full screen; the layout gives it the transition name "image".
public class ImageZoomActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_zoom);
        ImageView image = findViewById(R.id.imageZoom);
        image.setImageBitmap(ImageLoader.loadImage(getIntent().getStringExtra("Image_Zoom")));
    }
}
