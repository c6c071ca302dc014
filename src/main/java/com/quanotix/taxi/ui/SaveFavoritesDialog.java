/*
 * Saves the current address as a named favourite. setarValores must run before the dialog builds,
 * because build copies the static street, number, district and city into read-only fields. The
 * positive button later saves those statics, plus the latitude and longitude, together with the
 * name the user typed. show creates the dialog and then a DatabaseHelper held in a static field
 * that every instance shares; the insert uses it only when the button is clicked. The negative
 * button only dismisses.
 */
package com.quanotix.taxi.ui;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quanotix.taxi.database.DatabaseHelper;
import com.quanotix.taxidenicar.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class SaveFavoritesDialog extends SimpleDialogFragment implements View.OnClickListener {
    private View tab;
    private View count;
    public SaveFavoritesDialog() {
    }

	private EditText edtIdentificador;
	private EditText edtLogradouro;
	private EditText edtNumero;
	private EditText edtBairro;
	private EditText edtCidade;

	/**
	 * Static and replaced on each show call, so every open dialog writes through the most recent
	 * helper.
	 */
	private static DatabaseHelper database;
	private static String logradouro;
	private static String numero;
	private static String bairro;
	private static String cidade;
	private static String latitude;
	private static String longitude;
	
	public static void show(FragmentActivity activity) {
		SaveFavoritesDialog newDialog = new SaveFavoritesDialog();
		newDialog.show(activity.getSupportFragmentManager(), "Salvar Favoritos");
		database = new DatabaseHelper(activity);
	}
	
	/**
	 * The values persist across dialogs: a dialog shown without a new call reuses the last address
	 * given.
	 */
	public static void setarValores(String logr, String num, String bar, String cid, String lati, String longi){
		logradouro = logr;
		numero = num;
		bairro = bar;
		cidade = cid;
		latitude = lati;
		longitude = longi;
		
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.save_favorites, null);
		setupViewComponents(view);
		builder.setTitle(R.string.add_favorite, R.drawable.ic_left4);
	    builder.setView(view);
	    builder.setPositiveButton(R.string.reserve, new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            ISimpleDialogListener listener = getDialogListener();
	            if (listener != null) {
	            	listener.onPositiveButtonClicked(0);
	            }
	            // The name is taken as typed, empty text included, and no check runs before the
	            // insert.
	            String identificador = edtIdentificador.getText().toString();
	            database.inserirFavorito(identificador, logradouro, 
	            		numero, bairro, cidade, latitude, longitude);
	            Toast.makeText(SaveFavoritesDialog.this.getActivity().getApplicationContext(), "Local salvo como favorito com sucesso!", Toast.LENGTH_LONG).show();
	            dismiss();
	        }
	    });
	    builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            dismiss();
	        }
	    });
	    return builder;
	}
	
	private void setupViewComponents(View view) {
		edtIdentificador = (EditText) view.findViewById(R.id.editTextDescricao);
		edtLogradouro = (EditText) view.findViewById(R.id.editTextLogradouro);
		edtLogradouro.setText(logradouro);
		// Disabled so that the address comes only from setarValores; only the name field can be
		// edited.
		edtLogradouro.setEnabled(false);
		edtNumero = (EditText) view.findViewById(R.id.editTextNumero);
		edtNumero.setText(numero);
		edtNumero.setEnabled(false);
		edtBairro = (EditText) view.findViewById(R.id.editTextBairro);
		edtBairro.setText(bairro);
		edtBairro.setEnabled(false);
		edtCidade = (EditText) view.findViewById(R.id.editTextCidade);
		edtCidade.setText(cidade);
		edtCidade.setEnabled(false);
	}
	
	@Override
	public void onClick(View v) {
		// Uses the same two-group pick logic: the previous view in the tab or count group is
		// re-enabled, and the clicked one becomes the disabled current pick.
		if(v.getId() == R.id.tab1 || v.getId() == R.id.tab2 || v.getId() == R.id.tab3){
			tab.setEnabled(true);
			tab = v;
			tab.setEnabled(false);		
		}
		else if(v.getId() == R.id.count1 || v.getId() == R.id.count2 || v.getId() == R.id.count3){
			count.setEnabled(true);
			count = v;
			count.setEnabled(false);
		}
	}
}
