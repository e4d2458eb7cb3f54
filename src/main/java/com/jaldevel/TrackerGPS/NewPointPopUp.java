/*
 * A dialog form that saves a new point at the location the store held when the form opened, or at
 * a position later picked on the map. The constructor copies the current point, prefills the title
 * with the next point number, shows the count against the free limit, and dims every status icon
 * except the first. Icon clicks record an icon number on newPoint. Save checks the free limit and
 * the copied location, then stores a clone of the location with the typed title and chosen icon,
 * and asks MainActivity to save the data.
 */
package com.jaldevel.TrackerGPS;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevel.TrackerGPS.data.Point;
import com.jaldevel.TrackerGPS.data.Store;

public class NewPointPopUp extends AlertDialog{
	
	/**
	 * Static and read once in the constructor. A later save uses this snapshot, or the position
	 * picked on the map, not whatever the store holds by then.
	 */
	private static Point targetPoint = null;
	private static AlertDialog currentPopup = null;
	
	/**
	 * Holds the last warning dialog opened by a save attempt.
	 */
	private AlertDialog ad;
	
	/**
	 * Only its icon is used until save, where it is replaced by a clone of targetPoint.
	 */
	private Point newPoint = new Point();
	
	
	private EditText pointTitle;
	private TextView pointsCount;
	
	private Store store = Store.getInstance();
	
	private LinearLayout openMap = null;
	
	private TextView latView = null;
	private TextView lonView = null;
	
	View.OnClickListener listener = null;
	
	private Intent mainIntent = new Intent();
	
	
	private AlphaAnimation alphaDown = null;
	private AlphaAnimation alphaUp = null;
	
	
	public NewPointPopUp(Context context) {	
		super(context);
		
		targetPoint = store.getCurrentPoint();
		
		listener = new View.OnClickListener() {
			public void onClick(View v) {
				onClickGetter(v);	
			}
		};		
		
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ViewGroup layout = (ViewGroup) inflater.inflate(getNewPointLayoutRes(), null); 
		
		pointTitle = (EditText)layout.findViewById(R.id.newPointTitle);
		pointsCount = (TextView)layout.findViewById(R.id.pointsCount);
		

		
		openMap = (LinearLayout)layout.findViewById(R.id.openMap);
		
		Button save = (Button)layout.findViewById(R.id.saveNewPoint);
		if(save != null){
			save.setOnClickListener(listener);
		}
		
		if(openMap != null){
			openMap.setOnClickListener(listener);
		}
		
		
		
		
		if(pointTitle != null){
			// Numbers the suggested title one past the current list size; for example, with 4
			// stored points the name is followed by 5.
			pointTitle.setText(context.getString(R.string.myNewPointName)+" "+ (store.points.size() + 1));
		}
		
		if(pointsCount != null && Store.isFullVersion == false){	

			
			// Shows the point about to be saved against the free limit; for example, 2 stored with
			// a limit of 5 reads "3/5".
			pointsCount.setText(store.getPointsCount()+1+"/"+Store.getMaximumPoints());			
				
		}
		
		Button cancel = (Button)layout.findViewById(R.id.cancel);
		if(cancel != null){
			cancel.setOnClickListener(listener);
		}
		
		
		
		float alphaLow = 0.3f;
		float alphaMax = 1.0f;
		
		alphaDown = new AlphaAnimation(alphaMax, alphaLow);
		alphaDown.setFillAfter(true);
		
		// alphaUp runs from 1.0 to 1.0, so it snaps a dimmed icon back to full opacity, and
		// fillAfter keeps each animation's end state.
		alphaUp = new AlphaAnimation(alphaMax, alphaMax);
		alphaUp.setFillAfter(true);
		
		
		latView = (TextView)layout.findViewById(R.id.newLat);
		lonView = (TextView)layout.findViewById(R.id.newLon);
		
		if(latView != null && lonView != null && targetPoint != null){
			latView.setText("Lat: " + targetPoint.getLatString());
			lonView.setText("Lon: " + targetPoint.getLonString());
		}
		
		LinearLayout statusList = (LinearLayout)layout.findViewById(R.id.statusList);
		if(statusList != null){		
			int statusListLength = statusList.getChildCount();
			// All icons except the first one start dimmed
			while(statusListLength > 0){
				
				// Walks the children from last to first; the pre-decrement makes index 0 the last
				// one visited and the only one left undimmed. Every child must be an ImageButton
				// for the cast to hold.
				ImageButton icon = (ImageButton)statusList.getChildAt(--statusListLength);
				
				if(icon != null){
					if(statusListLength != 0){
						icon.startAnimation(alphaDown);
					}
					icon.setOnClickListener(listener);
				}
			}

		}		
		
		setView(layout, 0, 0, 0, 0);
		
		setTitle("");
	}

	/**
	 * The picked position goes to a copy of targetPoint, so the store's current point stays where
	 * it is, and a save stores the picked position. Nothing changes while targetPoint is null.
	 */
	public void setNewPosition(double lat, double lon){
		if(latView != null && lonView != null && targetPoint != null){
			targetPoint = targetPoint.clone();
			targetPoint.setLat(lat);
			targetPoint.setLon(lon);
			latView.setText("Lat: " + lat);
			lonView.setText("Lon: " + lon);
		}
	}
	
	public int getNewPointLayoutRes() {
		return store.isLightVersion() ? R.layout.new_point_light : R.layout.new_point;
	}
	
	private void onClickGetter(View v) {
		switch (v.getId()) {
		
		case R.id.openMap:
			((MainActivity)v.getContext()).openMap();
			break;
		


		// The first icon, newStatusPoint, maps to 0; home, car and star map to 1, 2 and 3.
		case R.id.newStatusPoint:
		case R.id.newStatusHome:
		case R.id.newStatusCar:
		case R.id.newStatusStar:
			
			int iconNumber = 0;
			if(v.getId() == R.id.newStatusHome){
				iconNumber = 1;
			}
			if(v.getId() == R.id.newStatusCar){
				iconNumber = 2;
			}
			if(v.getId() == R.id.newStatusStar){
				iconNumber = 3;
			}		
			
			LinearLayout parent = (LinearLayout)v.getParent();
			int parentChildrens = parent.getChildCount();
			
			// Dims every sibling, the clicked one included, before alphaUp brings back only the
			// clicked icon.
			while(parentChildrens > 0){
				
				ImageButton icon = (ImageButton)parent.getChildAt(--parentChildrens);
				if(icon != null)
				icon.startAnimation(alphaDown);
			}
			
			v.startAnimation(alphaUp);			
			newPoint.setIcon(iconNumber);		
		
			break;
			
		case R.id.saveNewPoint:	
			
			if(Store.isFullVersion == false) {	
				
				// The free version stops at the limit: with a limit of 5 and 5 points stored, a
				// NoMorePoints dialog opens, nothing is saved and this form stays open.
				if(store.getPointsCount() >= Store.getMaximumPoints()){
					ad = new NoMorePoints(v.getContext());				
					ad.show();
					break;
				}
			}
			
			// Without a location copy the point cannot be placed, so NoCurrentLocation is shown
			// instead and this form stays open.
			if(targetPoint == null || pointTitle == null){				
				ad = new NoCurrentLocation(v.getContext());				
				ad.show();
				break;
			}
			String newTitle = pointTitle.getText().toString();
			// The icon is read before newPoint is replaced, because the clone carries
			// targetPoint's icon rather than the chosen one.
			int iconNum = newPoint.getIcon();
			this.newPoint = targetPoint.clone();
			this.newPoint.setTitle(newTitle);
			this.newPoint.setIcon(iconNum);
			
			store.addPoint(newPoint);
			
			((MainActivity)v.getContext()).saveData();
			
			this.dismiss();
			break;
			
		// Any other view, such as cancel, just closes the form.
		default:
			this.dismiss();
		}	
	}
	
}
