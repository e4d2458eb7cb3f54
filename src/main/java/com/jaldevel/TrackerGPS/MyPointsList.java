/*
 * Shows the stored points in a single-choice list dialog, using the light or regular layout and
 * list item. When the list starts out not visible, the adapter passed in is replaced by a new
 * PointsAdapter over the store's points. The cancel button only dismisses the dialog.
 */
package com.jaldevel.TrackerGPS;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.jaldevel.TrackerGPS.adapter.PointsAdapter;
import com.jaldevel.TrackerGPS.data.Store;

public class MyPointsList extends AlertDialog {

	private Store store = Store.getInstance();

	private View.OnClickListener listener = null;
	private ListView pointsList = null;

	private PointsAdapter adapter = null;

	public MyPointsList(Context context, PointsAdapter adp) {
		super(context);
		this.adapter = adp;
		listener = new View.OnClickListener() {
			public void onClick(View v) {
				onClickGetter(v);
			}
		};

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup layout = (ViewGroup) inflater.inflate(
				getPointsListLayoutRes(), null);

		Button cancel = (Button) layout.findViewById(R.id.cancel);
		
		
		pointsList = (ListView) layout.findViewById(R.id.pointsList);

		if (cancel != null) {
			cancel.setOnClickListener(listener);
		}

		
		// Decides from the list's visibility as inflated. If the layout already shows the list, it
		// is hidden and the passed adapter is kept but never attached. Otherwise a fresh adapter
		// is built, attached and the list is shown.
		if (pointsList != null){
			if(pointsList.getVisibility() == View.VISIBLE){
				pointsList.setVisibility(View.GONE);
			} else {
					
					adapter = new PointsAdapter(context, getPointsListItemRes(), store.getPointForAdapter());
					pointsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					pointsList.setAdapter(adapter);
					pointsList.setVisibility(View.VISIBLE);	
			}
		} 
		

		setView(layout, 0, 0, 0, 0);

		setTitle("");

	}

	/**
	 * Empty; this dialog takes no position.
	 */
	public void setNewPosition(double lat, double lon) {
	}
	
	public int getPointsListLayoutRes() {
		return store.isLightVersion() ? R.layout.list_light : R.layout.list;
		
	}
	
	/**
	 * Item layout for the adapter, matched to the same light or regular choice as the list layout.
	 */
	public int getPointsListItemRes() {
		return store.isLightVersion() ? R.layout.point_list_item_light : R.layout.point_list_item;
		
	}

	private void onClickGetter(View v) {
		switch (v.getId()) {

		case R.id.cancel:

			this.dismiss();
			break;

		}

	}

}
