/*
 * Builds the list rows for saved points and handles taps on them. Each row shows the point's title
 * in a font loaded from the app's assets, and an icon that is dimmed when the point is inactive;
 * the icon set is picked by the Store template. The row, its map button and its delete button all
 * share one click listener, which gets the point from the view tag and acts by view id. The
 * listener can open a map query, confirm and delete the point, or make the point the only active
 * one. Both delete and selection then call MainActivity to save, and resetList reloads the rows
 * from the Store.
 */
package com.jaldevel.TrackerGPS.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldevel.TrackerGPS.MainActivity;
import com.jaldevel.TrackerGPS.R;
import com.jaldevel.TrackerGPS.data.Point;
import com.jaldevel.TrackerGPS.data.Store;
import com.jaldevel.TrackerGPS.properties.Properties;
import com.jaldevel.TrackerGPS.utils.FileUtils;

import java.util.ArrayList;

public class PointsAdapter extends ArrayAdapter<Point> {
	private int layoutR;
	/**
	 * The inflater of the Activity that created this adapter.
	 */
	private LayoutInflater inflater = null;
	private ArrayList<Point> objects;
	View.OnClickListener listener;
	/**
	 * Holds the point from the most recent click's view tag. The delete dialog's OK callback reads
	 * this field when OK is pressed, so it acts on whichever point was clicked last.
	 */
	private Point actionPoint;
	private Store store = Store.getInstance();
	private Activity activity;
	private Typeface pfDinRegularTypeFace;

	private AlertDialog.Builder ad;

	public PointsAdapter(Context context, int textViewResourceId, ArrayList<Point> objects) {
		super(context, textViewResourceId, objects);

		pfDinRegularTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/pfdin_text_pro_regular.ttf");
		this.objects = objects;
		this.layoutR = textViewResourceId;

		// The context must be an Activity because of this cast, and the click handling later casts
		// it to MainActivity.
		activity = (Activity) getContext();
		if (inflater == null) {
			inflater = activity.getLayoutInflater();
		}

		// This single listener serves the row, map and delete views; onClickGetter tells them
		// apart by view id.
		listener = new View.OnClickListener() {
			public void onClick(View v) {
				onClickGetter(v);
			}
		};
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		View rowView = inflater.inflate(layoutR, null);
		Point point = getItem(position);
		// Tagging the row and both buttons with the point is how the shared listener finds which
		// point was clicked.
		rowView.setTag(point);
		if (point != null) {
			TextView title = (TextView) rowView.findViewById(R.id.listPointTitle);
			if (title != null) {
				title.setText(point.getTitle());
				title.setTypeface(pfDinRegularTypeFace);
			}
			ImageView icon = (ImageView) rowView.findViewById(R.id.pointIcon);
			// An inactive point's icon is drawn at alpha 0.5, an active one at 1.0.
			if (point.getActive()) {
				icon.setAlpha(1.0f);
			}
			else {
				icon.setAlpha(0.5f);
			}

			// The point's icon index (0 to 3 in Store's tables) selects a drawable from the light
			// or the standard list table.
			if (store.isLightVersion()) {
				icon.setImageResource(Store.pointListStatusLight.get(point.getIcon()));
			}
			else {
				icon.setImageResource(Store.pointListStatus.get(point.getIcon()));
			}

			RelativeLayout root = (RelativeLayout) rowView.findViewById(R.id.rowPoints);

			ImageButton map = (ImageButton) rowView.findViewById(R.id.map);
			map.setTag(point);
			ImageButton delete = (ImageButton) rowView.findViewById(R.id.delete);
			delete.setTag(point);
			delete.setOnClickListener(listener);
			map.setOnClickListener(listener);
			root.setOnClickListener(listener);
		}

		return rowView;
	}

	private void onClickGetter(View v) {
		actionPoint = (Point) v.getTag();
		switch (v.getId()) {

		case R.id.map:
			if (actionPoint != null) {
				// For example, lat 51.5 and lon -0.1 give the query q=51.5,-0.1, opened by
				// whatever app handles ACTION_VIEW for that URL.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + actionPoint.getLat() + "," + actionPoint.getLon()));
				getContext().startActivity(intent);
			}
			break;

		case R.id.delete:

			if (actionPoint != null) {
				ad = new AlertDialog.Builder(getContext());
				ad.setTitle(R.string.AlertDeletePointTitle);
				ad.setMessage(R.string.AlertDelete);
				ad.setPositiveButton(R.string.AlertOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						store.removePoint(actionPoint);
						((MainActivity) activity).saveData();
						// When the last point is deleted, the popup closes instead of showing an
						// empty list.
						if (store.getPointsCount() <= 0) {
							((MainActivity) activity).closePopup();
						}
						else {
							resetList();
						}
					}
				});
				ad.setNegativeButton(R.string.AlertNo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) { }
				});
				ad.show();

			}
			break;

		case R.id.rowPoints:

			// All points are cleared to inactive first, so the clicked point ends up as the only
			// active one. addPoint then stores it again under its title, which replaces the same
			// map entry.
			store.resetPointsStatus();
			actionPoint.setActive(true);
			store.addPoint(actionPoint);

			((MainActivity) activity).saveData();
			((MainActivity) activity).closePopup();
			resetList();
			break;

		}
	}

	/**
	 * Marks the Store as updated, turns its points into JSON, and writes the text to the
	 * Properties.FILE_STORE file.
	 */
	public void saveData() {
		Store.getInstance().setUpdated(true);
		String data = Store.getInstance().getJsonPoints();
		FileUtils.saveFile(getContext(), Properties.FILE_STORE, data);
	}

	/**
	 * Rebuilds the adapter's contents from the Store's current points, in the Store map's
	 * iteration order.
	 */
	public void resetList() {
		this.clear();
		ArrayList<Point> list = store.getPointForAdapter();
		for (Point obj : list) {
			this.add(obj);
		}

		this.notifyDataSetChanged();
	}
}
