/*
 * Builds the main menu dialog from the light or the regular layout and routes clicks on its four
 * buttons and two toggles to one handler. The handler dismisses the dialog and then calls back
 * into the MainActivity that owns the clicked view to add a point, list points, rate, buy, update
 * metrics or switch the theme. When the dialog is built, each toggle shows its left or right image
 * according to the store's templateId and metrics values. In the full version the rate and buy
 * buttons are hidden.
 */
package com.jaldevel.TrackerGPS;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jaldevel.TrackerGPS.adapter.PointsAdapter;
import com.jaldevel.TrackerGPS.data.Store;

public class MenuPopUp extends AlertDialog {

	/**
	 * These view references are static, so each new dialog overwrites the ones held for the
	 * previous dialog.
	 */
	private static LinearLayout newPointButtonMenu = null;
	private static LinearLayout myPointsButtonMenu = null;
	private static LinearLayout buyProButtonMenu = null;
	private static LinearLayout myRateButtonMenu = null;

	private static ImageView metricsToggleLeft = null;
	private static ImageView metricsToggleRight = null;
	private static ImageView styleToggleRight = null;
	private static ImageView styleToggleLeft = null;

	private static RelativeLayout styleToggle = null;
	private static RelativeLayout metricsToggle = null;

	private Store store = Store.getInstance();

	private View.OnClickListener listener = null;
	private ListView pointsList = null;

	private PointsAdapter adapter = null;

	public MenuPopUp(Context context) {

		super(context);
		listener = new View.OnClickListener() {
			public void onClick(View v) {
				onClickGetter(v);
			}
		};

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup layout = (ViewGroup) inflater.inflate(getMenuPopUpRes(),
				null);
		newPointButtonMenu = (LinearLayout) layout
				.findViewById(R.id.newPointButtonMenu);
		myPointsButtonMenu = (LinearLayout) layout
				.findViewById(R.id.myPointsButtonMenu);
		buyProButtonMenu = (LinearLayout) layout
				.findViewById(R.id.buyProButtonMenu);
		myRateButtonMenu = (LinearLayout) layout
				.findViewById(R.id.myRateButtonMenu);
		styleToggle = (RelativeLayout) layout.findViewById(R.id.styleToggle);
		metricsToggle = (RelativeLayout) layout
				.findViewById(R.id.metricsToggle);
		metricsToggleLeft = (ImageView) layout
				.findViewById(R.id.metricsToggleLeft);
		metricsToggleRight = (ImageView) layout
				.findViewById(R.id.metricsToggleRight);

		styleToggleRight = (ImageView) layout
				.findViewById(R.id.styleToggleRight);
		styleToggleLeft = (ImageView) layout.findViewById(R.id.styleToggleLeft);

		if (newPointButtonMenu != null) {
			newPointButtonMenu.setOnClickListener(listener);
		}

		if (myPointsButtonMenu != null) {
			myPointsButtonMenu.setOnClickListener(listener);
		}

		if (buyProButtonMenu != null) {
			buyProButtonMenu.setOnClickListener(listener);
		}

		if (myRateButtonMenu != null) {
			myRateButtonMenu.setOnClickListener(listener);
		}

		if (styleToggle != null) {
			styleToggle.setOnClickListener(listener);
		}

		if (metricsToggle != null) {
			metricsToggle.setOnClickListener(listener);
		}

		setView(layout, 0, 0, 0, 0);
		setTitle("");

		// A templateId of 0 shows the left style image; any other value shows the right one.
		if (store.templateId == 0) {
			if (styleToggleLeft != null && styleToggleRight != null) {
				styleToggleLeft.setVisibility(View.VISIBLE);
				styleToggleRight.setVisibility(View.GONE);
			}
		} else {
			if (styleToggleLeft != null && styleToggleRight != null) {
				styleToggleLeft.setVisibility(View.GONE);
				styleToggleRight.setVisibility(View.VISIBLE);
			}
		}

		// Only a metrics value of 1 shows the right image; 0 or any other value shows the left
		// one.
		if (store.metrics == 1) {
			if (metricsToggleLeft != null && metricsToggleRight != null) {
				metricsToggleLeft.setVisibility(View.GONE);
				metricsToggleRight.setVisibility(View.VISIBLE);
			}
		} else {
			if (metricsToggleLeft != null && metricsToggleRight != null) {
				metricsToggleLeft.setVisibility(View.VISIBLE);
				metricsToggleRight.setVisibility(View.GONE);
			}

		}

		// Unlike the toggles, these two buttons are used without a null check, so both ids must
		// exist in whichever layout was inflated.
		if (Store.isFullVersion) {
			myRateButtonMenu.setVisibility(View.GONE);
			buyProButtonMenu.setVisibility(View.GONE);

		}

	}

	/**
	 * Empty; this dialog keeps no position.
	 */
	public void setNewPosition(double lat, double lon) {
	}

	
	
	
	/**
	 * Picks the light layout when the store reports the light version, else the regular one.
	 */
	public int getMenuPopUpRes() {
		return store.isLightVersion() ? R.layout.menu_popup_light : R.layout.menu_popup;
	}
	
	
	
	/**
	 * Each branch dismisses first and then casts the view's context to MainActivity, so the dialog
	 * must be created with that activity as its context.
	 */
	private void onClickGetter(View v) {
		switch (v.getId()) {

		case R.id.newPointButtonMenu:
			this.dismiss();
			((MainActivity) v.getContext()).showNewPointForm(v);

			break;

		case R.id.myPointsButtonMenu:
			this.dismiss();
			((MainActivity) v.getContext()).showPointsList(v);
			break;

		case R.id.myRateButtonMenu:
			this.dismiss();
			((MainActivity) v.getContext()).doRate();
			break;

		case R.id.buyProButtonMenu:
			this.dismiss();
			((MainActivity) v.getContext()).doBuy();
			break;

		case R.id.metricsToggle:
			this.dismiss();
			// Flips between the two values: 0 becomes 1, and 1 or any other value becomes 0. The
			// activity is told to update after the change.
			if (store.metrics == 0) {
				store.metrics = 1;
			} else {
				store.metrics = 0;
			}
			((MainActivity) v.getContext()).updateMetrics();
			break;

		case R.id.styleToggle:
			this.dismiss();
			((MainActivity) v.getContext()).switchTheme();
			break;
		}
	}
}
