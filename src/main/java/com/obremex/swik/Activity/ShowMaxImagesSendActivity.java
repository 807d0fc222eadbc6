package com.obremex.swik.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.obremex.swik.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the image of the extra "urlImage" full size.
 */
public class ShowMaxImagesSendActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imgvMaxImage = new ImageView(this);
        setContentView(imgvMaxImage);
        Picasso.with(this).load(getIntent().getStringExtra("urlImage")).placeholder(R.drawable.a).into(imgvMaxImage);
    }
}
