/*
 * A dialog saying that no current location is available, built from the light or regular layout.
 * Its turn-on-GPS row opens the system location settings and leaves the dialog open. Close, and
 * any other view sent to the handler, dismisses it.
 */
package com.jaldevel.TrackerGPS;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jaldevel.TrackerGPS.data.Store;

public class NoCurrentLocation extends AlertDialog{


	private Store store = Store.getInstance();
	
	private View.OnClickListener listener = null;
	
	private LinearLayout turnOnGps = null;
	
	public NoCurrentLocation(Context context) {	
		super(context);
		
		listener = new View.OnClickListener() {
			public void onClick(View v) {
				onClickGetter(v);	
			}
		};	
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ViewGroup layout = (ViewGroup) inflater.inflate(getNoCurrentPointLayoutRes(), null);
		
		turnOnGps = (LinearLayout)layout.findViewById(R.id.turnOnGps);
		
		Button close = (Button)layout.findViewById(R.id.close);
		if(close != null){
			close.setOnClickListener(listener);
		}	
		
		if(turnOnGps != null){
			turnOnGps.setOnClickListener(listener);
		}
		
		
		
		setView(layout, 0, 0, 0, 0);
		
		setTitle("");
		
	}
	
	public int getNoCurrentPointLayoutRes() {
		return store.isLightVersion() ? R.layout.no_current_point_light : R.layout.no_current_point;
	}
	
	private void onClickGetter(View v) {
		switch (v.getId()) {

		case R.id.turnOnGps:

			Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view's context is not
			// an Activity.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			v.getContext().startActivity(myIntent);
			
			break;			

		case R.id.close:
			this.dismiss();
	
			break;
			
			// Any view other than the two wired ones closes the dialog, the same as close.
			default:	
				this.dismiss();
				break;
		}
	
	}
	

	
}
