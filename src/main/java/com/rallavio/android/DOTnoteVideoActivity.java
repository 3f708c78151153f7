/*
 * Fills the window with a VideoView that has a MediaController and starts playing a fixed MP4 from
 * the app's folder on external storage as soon as the activity is created. Any exception while
 * setting up playback is swallowed, which leaves an empty video view.
 */
package com.rallavio.android;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.rallavio.android.penhub.activity.BaseActivity;

public class DOTnoteVideoActivity extends BaseActivity {
	private VideoView videoView = null;
	private String videoActivityName = "com.rallavio.android.VideoActivity";
		
	/***
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
				
		if(videoView == null){
			videoView = new VideoView(this);
			videoView.setMediaController(new MediaController(this));
		}
		setContentView(videoView);
			
		try{
			String sdCardRoot = "/sdcard/Android/data/com.rallavio.android.penhub";
			videoView.setVideoPath(sdCardRoot + "/media/홍길동샘 회화 강의_02_500k.mp4");
			videoView.requestFocus();
			videoView.start();
		} catch (Exception e){}
	}

}
