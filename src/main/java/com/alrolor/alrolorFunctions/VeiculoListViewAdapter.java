/*
 * Renders each Veiculo as a veiculo_row view showing the uppercased plate, the vehicle type, the
 * body type, and "Sim" or "Não" for check-in. The adapter keeps its own reference to the list it
 * was given and reads rows from it in getView. refill only calls notifyDataSetChanged, so it
 * should be called after that list has been changed.
 */
package com.alrolor.alrolorFunctions;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alrolor.Models.Veiculo;
import com.alrolor.polifreteandroid.R;

import java.util.List;

public class VeiculoListViewAdapter extends ArrayAdapter<Veiculo> {

	private final String TAG = "VeiculoListViewAdapter";
	
	private Context context;

	private List<Veiculo> Veiculos;

	/**
	 * items must not be null, because the log line calls size() on it; the same list goes to the
	 * superclass and into Veiculos.
	 */
	public VeiculoListViewAdapter(Context context, int resourceId, List<Veiculo> items) {
		super(context, resourceId, items);
		Log.v(TAG, "VeiculoListViewAdapter(resourceId: " + resourceId + ", items.size(): " + items.size() + ")");
		this.context = context;
		this.Veiculos = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		Log.v(TAG, "getView(position: " + position + ")");
		
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call; convertView is not reused.
		View view = mInflater.inflate(R.layout.veiculo_row, null);

		TextView txtVeiculo = (TextView) view.findViewById(R.id.txtVeiculo);
		TextView txtPlacaVeiculo = (TextView) view.findViewById(R.id.txtPlacaVeiculo);
		TextView txtTipoVeiculo = (TextView) view.findViewById(R.id.txtTipoVeiculo);
		TextView txtCarroceriaVeiculo = (TextView) view.findViewById(R.id.txtCarroceriaVeiculo);

		// Reads from the list stored in the constructor rather than through getItem.
		Veiculo veiculo = Veiculos.get(position);
		
		String checkin = (veiculo.isTemCheckin() ? "Sim" : "Não");
		
		// getPlaca must not return null, or toUpperCase throws NullPointerException here and again
		// when the text is set.
		Log.v(TAG, "veiculo.getPlaca().toUpperCase(): " + veiculo.getPlaca().toUpperCase());
		Log.v(TAG, "veiculo.getVeiculoTipo(): " + veiculo.getVeiculoTipo());
		Log.v(TAG, "veiculo.getVeiculoCarroceria(): " + veiculo.getVeiculoCarroceria());
		Log.v(TAG, "veiculo.isTemCheckin(): " + veiculo.isTemCheckin());

		txtPlacaVeiculo.setText(veiculo.getPlaca().toUpperCase());
		txtTipoVeiculo.setText(veiculo.getVeiculoTipo());
		txtCarroceriaVeiculo.setText(veiculo.getVeiculoCarroceria());
		txtVeiculo.setText(checkin);
		
		return view;
	}

	public void refill() {
		Log.v(TAG, "refill()");
		this.notifyDataSetChanged();
	}

}
