/*
 * A dialog shown when the free point limit is reached, offering to rate the app or to cancel. The
 * rate button adds one to the store's static rate counter, writes the store's points as JSON to
 * the properties' store file, and then opens the market page. Cancel only dismisses the dialog.
 */
package com.jaldevel.TrackerGPS;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaldevel.TrackerGPS.data.Store;
import com.jaldevel.TrackerGPS.properties.Properties;
import com.jaldevel.TrackerGPS.utils.FileUtils;

public class NoMorePoints extends AlertDialog{


	
	private View.OnClickListener listener = null;
	private Store store = Store.getInstance();

	
	public NoMorePoints(Context context) {	
		super(context);
		
		listener = new View.OnClickListener() {
			public void onClick(View v) {
				onClickGetter(v);	
			}
		};	
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(getCurrentRes(), null);
		
		Button cancel = (Button)layout.findViewById(R.id.cancel);
		if(cancel != null){
			cancel.setOnClickListener(listener);
		}	
		
		LinearLayout rate = (LinearLayout)layout.findViewById(R.id.rateOkButton);
		if(rate != null){
			rate.setOnClickListener(listener);
		}
		
		setView(layout, 0, 0, 0, 0);
		
		setTitle("");
		
	}
	
	/**
	 * Light layout when the store reports the light version, else the regular one.
	 */
	public int getCurrentRes() {
		return store.isLightVersion() ? R.layout.points_finished_popup_light : R.layout.points_finished_popup;
	}
	
	private void onClickGetter(View v) {
		switch (v.getId()) {

		case R.id.rateOkButton:

			// Counted on each press of the rate button, so repeated presses each add one to the
			// static counter.
			Store.rate++;
			
			String content = this.store.getJsonPoints();
			
			// The points are written to the file before the market intent is started.
			FileUtils.saveFile(v.getContext(), Properties.FILE_STORE, content);
			
			// Needs an app that handles market: URIs; without one a toast tells of it. The dialog
			// is not dismissed here.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(Properties.MARKET_VOTE_DEMO));
			try {
				v.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(v.getContext(), "Exception: " + e.toString(), Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.cancel:
			this.dismiss();
	
			break;
		}
	
	}
	

	
}
