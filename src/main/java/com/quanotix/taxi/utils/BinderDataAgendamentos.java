/*
 * Feeds a list view with scheduled rides. Each row comes from one map in the caller's collection,
 * and getView copies that map's address and date-time strings into a recycled or newly inflated
 * list_agendamentos row.
 */
package com.quanotix.taxi.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotix.taxidenicar.R;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter over scheduled rides, each row one map with the ride's address and its date and time.
 */
public class BinderDataAgendamentos extends BaseAdapter {

	/**
	 * These are the keys getView looks up in every row map; the maps must use exactly these
	 * strings.
	 */
	static final String KEY_ENDERECO = "endereco";
	static final String KEY_HORA_AGENDAMENTO = "horaAgendamento";

	/**
	 * This is the caller's own list, kept without a copy. getCount and getView read it on every
	 * call, so its size bounds the positions asked for.
	 */
	List<HashMap<String, String>> agendamentosDataCollection;
	LayoutInflater inflater;

	public BinderDataAgendamentos(Activity act, List<HashMap<String, String>> agendamentosDataCollection) {
		this.agendamentosDataCollection = agendamentosDataCollection;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return agendamentosDataCollection.size();
	}

	public Object getItem(int position) {
		return agendamentosDataCollection.get(position);
	}

	/**
	 * The position doubles as the id, so an id only names the same ride while the list's order
	 * stays unchanged.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused as it is. Both texts are set on every call, so nothing from the
		// row's previous position stays on screen.
		if (vi == null) {
			// The row is inflated with no parent, so its root's layout parameters are not resolved
			// against the list.
			vi = inflater.inflate(R.layout.list_agendamentos, null);
		}
		((TextView) vi.findViewById(R.id.tvEndereco)).setText(agendamentosDataCollection.get(position).get(KEY_ENDERECO));
		((TextView) vi.findViewById(R.id.lbl1)).setText(agendamentosDataCollection.get(position).get(KEY_HORA_AGENDAMENTO));
		return vi;
	}
}
