/*
 * Shows one image full-screen in a zoomable view. Picasso loads it from URLS.IMAGE_BASE_URL plus
 * the imagePath extra and shows placeholder and error icons while it loads or fails.
 */
package com.syrozo.kumaraswamy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syrozo.kumaraswamy.utils.TouchImageView;
import com.syrozo.kumaraswamy.utils.URLS;
import com.squareup.picasso.Picasso;

public class ImageDetails extends AppCompatActivity {

	TouchImageView imageView;
	String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_details);
		// The path is joined to the base URL as given, so it must be relative to that URL.
		imagePath = getIntent().getExtras().getString("imagePath");
		imageView = (TouchImageView) findViewById(R.id.imageView);
		Picasso.with(this)
		.load(URLS.IMAGE_BASE_URL+imagePath)
		.placeholder(R.mipmap.ic_empty)
		.error(R.mipmap.ic_error)
		.into(imageView);
	}
	
}
