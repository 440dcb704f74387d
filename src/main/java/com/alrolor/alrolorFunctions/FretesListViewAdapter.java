/*
 * Builds a frete_row view for each Frete in the list, showing origin and destination, vehicle
 * type, advertiser name and an optional description. The new-offer marker is visible only for
 * offers whose view count is not positive. The adapter reads the list given to the constructor, so
 * after that list is changed in place, refill redraws the rows.
 */
package com.alrolor.alrolorFunctions;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolor.Models.Frete;
import com.alrolor.polifreteandroid.R;

import java.util.List;

public class FretesListViewAdapter extends ArrayAdapter<Frete> {

	private final String TAG = "FretesListViewAdapter";
	private Context context;
	private List<Frete> fretes;

	public FretesListViewAdapter(Context context, int textViewResourceId, List<Frete> fretes) {
		super(context, textViewResourceId, fretes);
		this.context = context;
		this.fretes = fretes;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so each call inflates a new row.
		row = inflater.inflate(R.layout.frete_row, null);
		
		TextView txtDePara = (TextView) row.findViewById(R.id.txtDePara);
		TextView txtDescFrete = (TextView) row.findViewById(R.id.txtDescFrete);

		Frete frete = fretes.get(position);
		
		ImageView imgFreteNovo = (ImageView) row.findViewById(R.id.imgFreteNovo);

		// A view count of 0 or less shows the marker and any positive count hides it: a count of 0
		// is shown, a count of 3 is hidden.
		if ( frete.getQtyVisualizacao() > 0 ) {
			imgFreteNovo.setVisibility(View.INVISIBLE);
		}
		else {
			imgFreteNovo.setVisibility(View.VISIBLE);
		}
		
		Log.v(
				TAG, 
				"frete.getQtyVisualizacao(): " + frete.getQtyVisualizacao());
				
		String strDePara = "De: " + frete.getOrigem() +
				"\nPara: " + frete.getDestino();

		String strDescFrete = "Ve\u00edculo: " + frete.getTipoVeiculo() + 
				"\nAnunciante: ";
		
		// Names longer than 33 characters become their first 32 characters; a name of 33 or fewer
		// is kept, and a null name throws.
		strDescFrete +=
				frete.getEmpresa().length() > 33 ? 
						frete.getEmpresa().substring(0, 32) : 
							frete.getEmpresa();

				// Skips a description that is null, empty or the literal "null"; over 66
				// characters it is cut to 65 plus "...".
				if ( frete.getDescFrete() != null && frete.getDescFrete().equals("null") == false && frete.getDescFrete().equals("") == false) {
					strDescFrete += "\nDescri\u00e7\u00e3o: " +

							(frete.getDescFrete().length() > 66 ? 
									frete.getDescFrete().substring(0,65) + "..." : 
									frete.getDescFrete()		
									);
				}

				txtDescFrete.setText(strDescFrete);

				txtDePara.setText(strDePara);

				return row;
	}

	/**
	 * Redraws the list view after the shared list has changed.
	 */
	public void refill() {
		notifyDataSetChanged();
	}
}
