/*
 * Shows a popup menu anchored to a given view, filled from the drop_down_menu resource, and
 * handles every item click itself by showing that item's text in a long toast.
 */
package com.jaldevel.TrackerGPS;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

public class DropDownMenu extends PopupMenu implements
		PopupMenu.OnMenuItemClickListener {

	private Context context = null;

	public DropDownMenu(Context context, View anchor) {
		super(context, anchor);
		this.context = context;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.drop_down_menu, getMenu());
		setOnMenuItemClickListener(this);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Toast.makeText(this.context, item.toString(), Toast.LENGTH_LONG).show();
		// Returning true marks the click as handled.
		return true;
	}
}
