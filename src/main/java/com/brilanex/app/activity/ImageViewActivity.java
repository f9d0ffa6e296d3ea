/*
 * Shows one image file, whose path arrives in the "file_name" intent extra, and lets the user
 * rotate it from the options menu. onCreate decodes the file into bm and shows it. The rotate item
 * turns bm by 90 degrees, shows the result and writes it back over the same path as a quality-100
 * JPEG, so the next opening shows the turned image. The menu title follows the current user's
 * default language read through DBHelper.
 */
package com.brilanex.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brilanex.app.R;
import com.brilanex.app.etc.DBHelper;
import com.brilanex.app.util.ImageUtil;
import com.brilanex.app.vo.UserInit;

import java.io.FileOutputStream;

public class ImageViewActivity extends AppCompatActivity {
	
	/**
	 * The same path is read in onCreate and overwritten on each rotation.
	 */
	private String file_name = null;
	private Bitmap bm = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		Intent i = getIntent();
		Bundle extras = i.getExtras();	
		// Starting this screen needs extras holding a "file_name" entry with the image path.
		file_name = extras.getString("file_name");
		ImageView imageView = findViewById(R.id.imageView);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// A failed load is ignored, leaving bm null, the view blank and rotation doing nothing.
		try {
			bm = ImageUtil.getBitmap(file_name);
			imageView.setImageBitmap(bm);
		} catch (Exception e) {
		}
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 언어선택
		getMenuInflater().inflate(R.menu.image_view_menu, menu);
		menu.getItem(0).setTitle("회전");
		DBHelper db = DBHelper.getInstance(ImageViewActivity.this);
		UserInit curr_user = db.getCurrentUser();
		String lang = curr_user.getDefault_lang();
		Log.d("imageViewActivity:::", lang);
		// Any code other than the six listed keeps the Korean title, which was already set before
		// the lookup.
		switch (lang) {
		case "ko":
			menu.getItem(0).setTitle("회전");
			break;
		case "sp":
			menu.getItem(0).setTitle("vuelta");
			break;
		case "ja":
			menu.getItem(0).setTitle("回転");
			break;
		case "en":
			menu.getItem(0).setTitle("Rotation");
			break;
		case "ar":
			menu.getItem(0).setTitle("تناوب");
			break;
		case "zh":
			menu.getItem(0).setTitle("旋转");
			break;
		default:
			menu.getItem(0).setTitle("회전");
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.rotate_btn:
				// An image that failed to load has nothing to turn.
				if (bm == null) {
					return true;
				}
				ImageView imageView = findViewById(R.id.imageView);
				// Each tap feeds the last result back in with 90, so turns add up from tap to tap.
				bm = ImageUtil.rotateImage(bm, 90);
				imageView.setImageBitmap(bm);
				try {
					// Replaces the source file's contents; a failed write is only printed, and the
					// screen still shows the turned image.
					FileOutputStream fileOutputStream = new FileOutputStream(file_name);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
		}
		// Items other than rotate, such as the home button, go to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
}
