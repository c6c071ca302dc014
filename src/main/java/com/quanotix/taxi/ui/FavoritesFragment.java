/*
 * Lists the favorites saved in the local database and opens one on the main screen when it is
 * tapped. onCreateView reads every row through DatabaseHelper.getTodosFavoritos and copies each
 * one into a map keyed by the KEY constants. The cursor and the database are closed before the
 * view is returned, so the list works only from these copies. A tap puts the chosen map into the
 * arguments of a new MainFragment, which then replaces this fragment in the content frame.
 */
package com.quanotix.taxi.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanotix.taxi.database.DatabaseHelper;
import com.quanotix.taxi.utils.BinderDataFavoritos;
import com.quanotix.taxidenicar.MainActivity;
import com.quanotix.taxidenicar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoritesFragment extends Fragment {
	
	ListView list;
	List<HashMap<String, String>> favoritosDataCollection;
	private DatabaseHelper database;
	private Cursor cursor;
	
	static final String KEY_ID = "id";
    
    static final String KEY_IDENTIFICADOR = "identificador"; 
    static final String KEY_LOGRADOURO = "logradouro";
    static final String KEY_NUMERO= "numero";
    static final String KEY_BAIRRO= "bairro";
    static final String KEY_CIDADE= "cidade";
    static final String KEY_LATITUDE= "latitude";
    static final String KEY_LONGITUDE= "longitude";
    
    static final String KEY_FAVORITO = "favorito";
    
	BinderDataFavoritos adapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.main_favoritos,null);
		
		// The application context ties the helper to the app rather than to this fragment's
		// activity.
		this.database = new DatabaseHelper(getActivity().getApplicationContext());
		this.cursor = this.database.getTodosFavoritos();
		this.favoritosDataCollection = new ArrayList<HashMap<String,String>>();
		
		// The adapter and the click listener are set only when there is at least one row; with
		// none, the list is left without an adapter.
		if (cursor.getCount() > 0){
			// The do-while reads the current row before advancing, so the cursor must first be
			// placed on row one. The loop ends when moveToNext returns false after the last row.
			cursor.moveToFirst();
	         

	        do {
	        	HashMap<String, String> map = new HashMap<String, String>();
	            // Columns are found by name, so the column order in the helper's SELECT does not
	            // matter.
	            String id = this.cursor.getString(this.cursor.getColumnIndex(DatabaseHelper.ID));
	            map.put(KEY_ID, id);
	            String identificador = this.cursor.getString(this.cursor.getColumnIndex(DatabaseHelper.IDENTIFICADOR));
	            map.put(KEY_IDENTIFICADOR, identificador);
	            String logradouro = this.cursor.getString(this.cursor.getColumnIndex(DatabaseHelper.LOGRADOURO));
	            map.put(KEY_LOGRADOURO, logradouro);
	            String numero = this.cursor.getString(this.cursor.getColumnIndex(DatabaseHelper.NUMERO));
	            map.put(KEY_NUMERO,numero);
	            String bairro = this.cursor.getString(this.cursor.getColumnIndex(DatabaseHelper.BAIRRO));
	            map.put(KEY_BAIRRO, bairro);
	            String cidade = this.cursor.getString(this.cursor.getColumnIndex(DatabaseHelper.CIDADE));
	            map.put(KEY_CIDADE,cidade);
	            String latitude = this.cursor.getString(this.cursor.getColumnIndex(DatabaseHelper.LATITUDE));
	            map.put(KEY_LATITUDE,latitude);
	            String longitude = this.cursor.getString(this.cursor.getColumnIndex(DatabaseHelper.LONGITUDE));
	            map.put(KEY_LONGITUDE,longitude);
	            
	            
	            // adding HashList to ArrayList
	            favoritosDataCollection.add(map);
	    	} while (cursor.moveToNext());
	        
	        
	        BinderDataFavoritos bindingData = new BinderDataFavoritos(getActivity(), favoritosDataCollection);
			list = (ListView) v.findViewById(R.id.list);
	        list.setAdapter(bindingData);
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	 Fragment fragment = new MainFragment();
		             Bundle args = new Bundle();
		             // The keys read here are the values of the KEY constants. "favorito" is never
		             // put into the maps, so that argument is passed as null.
		             args.putString("id", favoritosDataCollection.get(position).get("id"));
		             args.putString("identificador", favoritosDataCollection.get(position).get("identificador"));
		             args.putString("favorito", favoritosDataCollection.get(position).get("favorito"));
		             args.putString("logradouro", favoritosDataCollection.get(position).get("logradouro"));
		             args.putString("numero", favoritosDataCollection.get(position).get("numero"));
		             args.putString("bairro", favoritosDataCollection.get(position).get("bairro"));
		             args.putString("cidade", favoritosDataCollection.get(position).get("cidade"));
		             args.putString("latitude", favoritosDataCollection.get(position).get("latitude"));
		             args.putString("longitude", favoritosDataCollection.get(position).get("longitude"));
		             fragment.setArguments(args);
		            
		            MainActivity.mudarItemListaSelecionado(1);
	            	
		            FragmentManager fragmentManager = getFragmentManager();
	                // Replace removes this fragment from content_frame. The transaction is not
	                // added to the back stack.
	                fragmentManager.beginTransaction()
	                        .replace(R.id.content_frame, fragment)
	                        .commit();        
	             
	            }
	
	
	            });
	        
		}
		// The rows are copied into favoritosDataCollection, so the cursor and database can go.
		cursor.close();
		// Closing the helper closes the database that getTodosFavoritos opened.
		database.close();
				
		return v;
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
		
	}
	
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	public void onLowMemory(){
		super.onLowMemory();
	}
	
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}

}
