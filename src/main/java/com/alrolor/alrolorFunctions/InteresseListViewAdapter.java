/*
 * Shows each InteresseFrete as an interesse_row whose single text field holds the item's interest
 * description. getView reads from the list given to the constructor, so items changed in that list
 * appear in rows drawn afterwards.
 */
package com.alrolor.alrolorFunctions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alrolor.Models.InteresseFrete;
import com.alrolor.polifreteandroid.R;

import java.util.List;

public class InteresseListViewAdapter extends ArrayAdapter<InteresseFrete> {

	private Context context;
	private List<InteresseFrete> Interessefretes;

	public InteresseListViewAdapter(Context context, int textViewResourceId, List<InteresseFrete> Interessefretes) {
		super(context, textViewResourceId, Interessefretes);
		this.context = context;
		this.Interessefretes = Interessefretes;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused, so a new row is inflated for every position.
		row = inflater.inflate(R.layout.interesse_row, null);
		
		TextView txtInteressado = (TextView) row.findViewById(R.id.txtInteressado);

		InteresseFrete interesse = Interessefretes.get(position);

		// The description is shown exactly as returned, with no trimming or length limit.
		String strInteressado = interesse.getDescInteresseFrete();

				txtInteressado.setText(strInteressado);

				return row;
	}
}
