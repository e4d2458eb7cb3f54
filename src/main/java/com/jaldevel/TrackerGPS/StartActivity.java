/*
 * Shows a splash screen whose layout comes from the shared Store, after first loading saved points
 * from the data file when that file can be opened. MainActivity then opens either after a
 * three-second timer or when the center image is tapped, through launchApp, which cancels the
 * timer and finishes the splash. Errors while loading are shown as a toast rather than stopping
 * startup.
 */
package com.jaldevel.TrackerGPS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaldevel.TrackerGPS.data.Store;
import com.jaldevel.TrackerGPS.properties.Properties;
import com.jaldevel.TrackerGPS.utils.FileUtils;
import com.jaldevel.TrackerGPS.utils.PointsParser;
import com.jaldevel.TrackerGPS.utils.StringUtils;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends Activity {

	private static int themeId = R.layout.main;

	private static ImageView centerImage = null;

	private Intent mainIntent = new Intent();
	private Timer timer = new Timer();
	private Store store = Store.getInstance();
	
	View.OnClickListener listener = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        // Load saved points only if the data file already exists
        try {
			// Opening the stream only checks that the file exists; any exception skips loadData
			// silently.
			InputStream fis = this.openFileInput(Properties.FILE_STORE);
			fis.close();
			loadData();   
		}
	    catch (Exception e1) {	
		}
        
        // The layout resource id replaces the default main layout held in the static field.
        themeId = store.getStartTemplate();
                
        setContentView(themeId);
                
        init();

        // Open the main screen after the splash delay
        timer.schedule(new TimerTask(){
				public void run(){
					// Runs on the Timer's own background thread once 3000 ms have passed.
					launchApp();
				}
        	}, 3000
        );        
    }    
    
    /**
     * A tap cancels the pending timer, so the main screen opens once; the splash then finishes and
     * leaves the back stack.
     */
    protected void launchApp() {		
    	timer.cancel();
		mainIntent.setClass(this, MainActivity.class);
    	StartActivity.this.startActivity(mainIntent);
    	finish();
	}
    
    private void init() {
    	// Invoke ui elements
    	listener = new View.OnClickListener() {
			public void onClick(View v) {
				onClickGetter(v);
			}
		};
    	
    	centerImage = (ImageView) findViewById(R.id.centerImage);

		// Null when the chosen layout has no centerImage view, so only the timer can open the main
		// screen.
		if(centerImage != null) {
			centerImage.setOnClickListener(listener);
		}
    }
    
    private void onClickGetter(View view) {
		int currentId = view.getId();

		switch (currentId) {
		
		// Only the center image id is handled; clicks on other views do nothing.
		case R.id.centerImage:
			launchApp();
			break;
		}
	}
    
    public void loadData() { 
    	String content = FileUtils.openFile(getApplicationContext(), Properties.FILE_STORE);  
    	
    	try {
	    	// Empty content skips parsing; any Throwable from the parser becomes a short toast
	    	// with its text.
	    	if (!StringUtils.isEmpty(content)) {
	    		PointsParser.parse(content);
	    	}  
		} catch (Throwable e) {
			Toast.makeText(StartActivity.this, "Exception: " + e.toString(), Toast.LENGTH_SHORT).show();
		}  	
	}
}
