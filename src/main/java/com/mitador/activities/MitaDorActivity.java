/*
 * Entry screen: loads a native library when the class loads, shows the splash and hands loaded
 * tutorials to the application.
 */
package com.mitador.activities;

import android.os.Bundle;

import com.mitador.application.MitaDorApplication;
import com.mitador.fragments.SplashFragment;
import com.mitador.models.Tutorials;
import com.mitador.tutorials.TutorialsManager;

import java.util.ArrayList;

/**
 * Shows the splash fragment and loads the tutorials into the application.
 */
public class MitaDorActivity extends BaseActivity {
	
	static {
        // Runs once at class load, before any instance; a missing library throws
        // UnsatisfiedLinkError here.
        System.loadLibrary("opencv_wrapper");
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showFragment(new SplashFragment(), "Splash", false);
		
		TutorialsManager.getInstance().loadTutorials(new TutorialsManager.TutorialsLoadedListener() {
			
			@Override
			public void onTutorialsLoaded(ArrayList<Tutorials.Tutorial> tutorials) {
				// A null result leaves the application's tutorials unchanged.
				if (tutorials != null) {
					MitaDorApplication.getInstance().setTutorials(tutorials);
				}
			}
		});
	}
	
	
}
