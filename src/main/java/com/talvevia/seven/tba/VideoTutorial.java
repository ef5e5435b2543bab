/*
 * Plays a tutorial video packaged as a raw resource in a VideoView with playback controls, and
 * closes itself when the video ends. On pause it saves the playback position to the "tba_prefs"
 * shared preferences, and on resume it seeks there and plays again, so leaving and coming back
 * continues where it stopped. The quit flag, set by back press or by completion, makes the saved
 * position 0, so the next opening starts from the beginning.
 */
package com.talvevia.seven.tba;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.analytics.tracking.android.MapBuilder;
import com.talvevia.seven.tba.base.BaseActivity;

public class VideoTutorial extends BaseActivity{
	
	private VideoView content;
	private boolean quit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.video_tutorial_activity);
		
		// A new instance starts with content null, so the view lookup, controls, video source and
		// completion listener are set up here once per instance.
		if(content==null){
			content = (VideoView)findViewById(R.id.videoTutorialContent);
			
			MediaController mc = new MediaController(this);
			content.setMediaController(mc);
					
			
			// The android.resource scheme with the package name and the numeric raw resource id
			// lets VideoView open a video packaged inside the app.
			String path = "android.resource://" + getPackageName() + "/" + R.raw.quick_tutorial;
			content.setVideoURI(Uri.parse(path));
			
			content.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Setting quit before finish makes the onPause that follows store 0 rather
					// than the end position.
					quit = true;
					finish();
				}
			});
		}
		content.start();
		
		
		
		//Tracker
		gaTracker.send(MapBuilder.createEvent("Video", "Tutorial", "total plays", null).build());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A pause caused by back press or by the end of the video stores position 0; any other
		// pause, such as leaving to the home screen, stores the current playback position, which
		// onResume plays on from.
		if (!this.quit)
			getSharedPreferences("tba_prefs", MODE_PRIVATE).edit().putInt("position", content.getCurrentPosition()).commit();
		else
			getSharedPreferences("tba_prefs", MODE_PRIVATE).edit().putInt("position", 0).commit();
		
		content.stopPlayback();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Falls back to 0 when nothing is stored; onResume also runs right after onCreate, so a
		// first opening seeks to whatever the last pause saved.
		content.seekTo(getSharedPreferences("tba_prefs", MODE_PRIVATE).getInt("position", 0));
		content.start();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed() {
		// quit must be set before the super call, because the super call finishes the activity and
		// onPause then reads the flag.
		this.quit = true;
		super.onBackPressed();
	}

}
