/*
 * Adapts a list of string maps, one per favorite place, into list rows inflated from a layout.
 * Each row shows the favorite's identifier, an address built from street, number and
 * neighbourhood, and a fixed star icon. New rows keep their views in a ViewHolder stored as the
 * row's tag, and recycled rows read it back. Only the two-argument constructor sets the list and
 * inflater that getCount and getView use.
 */
package com.quanotix.taxi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.taxidenicar.R;

import java.util.HashMap;
import java.util.List;

public class BinderDataFavoritos extends BaseAdapter{

	/**
	 * Maps are read through the KEY_ constants below, and getView calls equals on the
	 * KEY_LOGRADOURO value, so each map must hold that key.
	 */
	List<HashMap<String, String>> favoritosDataCollection;
	LayoutInflater inflater;
	ImageView thumb_image;

	static final String KEY_ID = "id";
	static final String KEY_CIDADE = "cidade";
	static final String KEY_BAIRRO = "bairro";
	static final String KEY_LOGRADOURO = "logradouro";
	static final String KEY_NUMERO = "numero";
	static final String KEY_FAVORITO = "identificador";
	static final String KEY_LATITUDE = "latitude";
	static final String KEY_LONGITUDE = "longitude";
	static final String KEY_ICONE = "icone";

	public BinderDataFavoritos() {
	}

	public BinderDataFavoritos(Activity act, List<HashMap<String, String>> favoritosDataCollection) {
		this.favoritosDataCollection = favoritosDataCollection;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return favoritosDataCollection.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_favorites, null);

			holder = new ViewHolder();
			holder.tvNomeFavorito = (TextView) vi.findViewById(R.id.tvNomeFavorito);
			holder.tvEndereco = (TextView) vi.findViewById(R.id.tvEndereco);
			holder.imgFavorito = (ImageView) vi.findViewById(R.id.list_image);

			// store your holder referencing to the view so you don't need to re-create it every time
			vi.setTag(holder);
		}
		else{ //recycle a view that already exists, and change the contents as necessary. 
			// Re-acquire your holder so you can populate the row with the correct info.
			holder = (ViewHolder) vi.getTag();
		}

		// The row title comes from the "identificador" value.
		holder.tvNomeFavorito.setText(favoritosDataCollection.get(position).get(KEY_FAVORITO));
		// "-" marks a favorite without a street address
		if (!favoritosDataCollection.get(position).get(KEY_LOGRADOURO).equals("-")) {
			// Example: logradouro "Rua A", numero "10" and bairro "Centro" give "Rua A, 10
			// Centro".
			final String endereco = favoritosDataCollection.get(position).get(KEY_LOGRADOURO) + ", " +
					favoritosDataCollection.get(position).get(KEY_NUMERO) + " " +
					favoritosDataCollection.get(position).get(KEY_BAIRRO);
			holder.tvEndereco.setText(endereco);
		} else {
			// Clearing the text matters because a recycled row may still show the previous
			// favorite's address.
			holder.tvEndereco.setText("");
		}

		// set the favorite icon
		final String uri = "drawable/ic_star_favorite";
		// Looks up the star drawable by name on every bind; getIdentifier returns 0 when no
		// resource has that name.
		final int imageResource = vi.getContext().getApplicationContext().getResources().getIdentifier(uri, null, vi.getContext().getApplicationContext().getPackageName());
		final Drawable image = vi.getContext().getResources().getDrawable(imageResource);
		holder.imgFavorito.setImageDrawable(image); 

		return vi;
	}

	static class ViewHolder {
		TextView tvNomeFavorito, tvEndereco;
		ImageView imgFavorito;
	}

	/**
	 * The holder is a field rather than a local, so it keeps the last bound row's holder between
	 * calls.
	 */
	ViewHolder holder;


}
