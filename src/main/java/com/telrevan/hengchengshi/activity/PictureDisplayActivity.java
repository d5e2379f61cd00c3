/*
 * Shows one picture from the "picInfo" extra, which may be a web URL, a numeric string or a local
 * file path. loadData picks how Picasso loads the value. The app icon serves as the placeholder,
 * or is shown alone when no value was given.
 */
package com.telrevan.hengchengshi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telrevan.hengchengshi.R;
import com.telrevan.hengchengshi.base.activity.BaseActivity;
import com.telrevan.hengchengshi.util.RegexpUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PictureDisplayActivity extends BaseActivity {

	private String imgUrl;
	private ImageView picDisplay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_display);
	}


	@Override
	public void initViews() {
		
		picDisplay=(ImageView)findViewById(R.id.picture_display_image);
	
		
	}

	@Override
	public void initData() {
		
		// Requires the launching intent to carry extras. The value may still be empty, which
		// loadData handles.
		imgUrl=this.getIntent().getExtras().getString("picInfo");
		
		loadData();
	}

	private void loadData() {
		if(!TextUtils.isEmpty(imgUrl)){
			if(imgUrl.indexOf("http://")!=-1||imgUrl.indexOf("https://")!=-1){
				Picasso.with(getApplicationContext()).load(imgUrl).placeholder(R.drawable.app_icon_normal).into(picDisplay);
			}else{
				if(RegexpUtils.isNumber(imgUrl)){
					Picasso.with(getApplicationContext()).load(Integer.parseInt(imgUrl)).placeholder(R.drawable.app_icon_normal).into(picDisplay);
				}else{
					Picasso.with(getApplicationContext()).load(new File(imgUrl)).placeholder(R.drawable.app_icon_normal).into(picDisplay);
				}
			}
			
		}else{
			picDisplay.setImageResource(R.drawable.app_icon_normal);
		}
	}

}
