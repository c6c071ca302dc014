/*
 * Edits the passenger's name, email and phone, with the fields prefilled from default
 * SharedPreferences. Pressing save disables the button and checks that no field is empty and the
 * email matches a pattern. It then sends the data to the server on a new thread and parses the XML
 * reply for a client id. Only when an id comes back are the values copied into MainActivity's
 * static fields and saved to preferences, which prefill the form next time. Timed callbacks
 * re-enable the button after four and five seconds.
 */
package com.quanotix.taxi.ui;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quanotix.taxi.database.DatabaseHelper;
import com.quanotix.taxi.model.XMLParser;
import com.quanotix.taxi.utils.Utils;
import com.quanotix.taxidenicar.MainActivity;
import com.quanotix.taxidenicar.R;

import java.io.IOException;
import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccountFragment extends Fragment {
	
	EditText edtNome;
	EditText edtEmail;
	EditText edtTelefone;
	Button btnSalvar;
	Button btnCancelar;
	SharedPreferences prefs;	
	private DatabaseHelper database;
	private Cursor cursor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.account_manager,null);
		
		edtNome = (EditText) v.findViewById(R.id.edt_nomeCompleto);
		edtEmail = (EditText) v.findViewById(R.id.edt_email);
		edtTelefone = (EditText) v.findViewById(R.id.edt_telefone);
		
		getActivity().setTitle("Tel (00)0000-0000");
		
		btnSalvar = (Button) v.findViewById(R.id.btn_cmd_confirmar);
		// The listener below disables the button on each press; the delayed callbacks in confirmar
		// and gravarDadosServidor enable it again.
		btnSalvar.setTextSize(26);
		
		if (btnSalvar != null) {
			btnSalvar.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
				  	btnSalvar.setEnabled(false);
					confirmar();
				}
			});
		}
		
		
		// These three keys are read here and written only in confirmar, after a successful server
		// reply.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		
		String nome = prefs.getString("txt_nome_passageiro", "");
		String email = prefs.getString("txt_email_passageiro", "");
		String telefone = prefs.getString("txt_telefone_passageiro", "");
		
		edtNome.setText(nome);
		edtEmail.setText(email);
		edtTelefone.setText(telefone);
		
		return v;
    }
	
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
	
	private static boolean validar( String email ) {
        boolean isEmailIdValid = false;
        if (email != null && email.length() > 0) {
            String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(email);
            if (matcher.matches()) {
                isEmailIdValid = true;
            }
        }
        return isEmailIdValid;
    }
	
	public void confirmar(){
		String nome = edtNome.getText().toString();
		String email = edtEmail.getText().toString();
		String telefone = edtTelefone.getText().toString();
		
		
		
		// Created on the UI thread, where the click arrives, so the callback runs there. It fires
		// after four seconds whatever the outcome below, so an empty field or a bad email does not
		// leave the button disabled.
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
			  	btnSalvar.setEnabled(true);
		    }
		}, 4000);

		
		
		// Only exactly empty fields are rejected; a field holding only spaces passes.
		if (nome.equals("") || email.equals("") || telefone.equals("")){
			Toast.makeText(getActivity().getApplicationContext(), "Todos os campos devem ser preenchidos.", Toast.LENGTH_LONG).show();
		}else
		{
			boolean validado = validar(email);

			if (!validado){
			  	Toast.makeText(getActivity().getApplicationContext(), "Favor informar um email válido.", Toast.LENGTH_LONG).show();
			}else{
				// The server is asked on a thread of its own. An empty result means a failed
				// request or no cliente element, and nothing is stored.
				new Thread(new Runnable() {
					public void run() {
						String codigoCliente = gravarDadosServidor(nome,email,telefone);
						if (!codigoCliente.equals("")){
							MainActivity.codigoUsuario = codigoCliente;
							MainActivity.nomeUsuario = nome;
							MainActivity.emailUsuario = email;
							MainActivity.telefoneUsuario = telefone;
							
							// Written only after the server returned an id, so a failed save keeps
							// the previously stored values.
							prefs.edit().putString("txt_nome_passageiro", nome).commit();
							prefs.edit().putString("txt_email_passageiro", email).commit(); 
							prefs.edit().putString("txt_telefone_passageiro",telefone).commit();
							
						}
					}
				}).start();
				
				
			}	
		}
		
	}
	
	/**
	 * Runs on the thread that confirmar starts. It returns the id of the last cliente element in
	 * the reply, or an empty string when the request throws, the reply is null or no cliente
	 * element is present.
	 */
	private String gravarDadosServidor (String nome,String email,String telefone){
		String retorno = "";
		
		// NFD splits accented letters into a base letter and a combining mark, and removing
		// non-ASCII then drops the marks. For example, "José Silva" becomes "Jose Silva" and then
		// "Jose1space1Silva", since the value goes into the query string unencoded.
		nome = Normalizer.normalize(nome, Normalizer.Form.NFD);
		nome = nome.replaceAll("[^\\p{ASCII}]", "");
		nome = nome.replace(" ","1space1");
		
		telefone = Normalizer.normalize(telefone, Normalizer.Form.NFD);
		telefone = telefone.replaceAll("[^\\p{ASCII}]", "");
		// Traced: "(11) 9999-0000" becomes "(11)1space19999-0000", then "11)1space19999-0000",
		// then "111space11space19999-0000".
		telefone = telefone.replace(" ","1space1").replace("(","").replace(")","1space1");
		
		// The email is added as typed; validar limits it to letters, digits, underscores, dots,
		// dashes and @.
		String params = "deviceid="+MainActivity.imei+"&email="+email+"&nome="+nome+"&fone="+telefone;
		String URL = MainActivity.caminhoServidor + "/dados/insereAlteraDadosCliente.php?" + params;
		
		Utils.avisar(btnSalvar.getContext(), "Salvando os dados!! Favor aguarde ...");
		
		// View.postDelayed can be called from this background thread; the callback runs on the UI
		// thread after five seconds.
		btnSalvar.postDelayed(new Runnable() {
		    @Override
		    public void run() {
			  	btnSalvar.setEnabled(true);
		    }
		}, 5000);
		
		XMLParser parser = new XMLParser();
		String xml;
		try {
			// Blocks the calling thread, the one confirmar starts, until the reply arrives.
			xml = parser.getXmlFromUrl(URL);
			
		} catch(IOException e) {
			Utils.avisar(btnSalvar.getContext(), "Não foi possível se comunicar com o servidor. Verifique sua conexão!");
			return retorno;
		}
		
		
		if(xml != null) {
			
			// Drops the first three characters and the last one, then replaces every occurrence of
			// "UTF-8" in the text, not only the one in the declaration.
			xml = xml.substring(3, xml.length() - 1);
			xml = xml.replaceAll("UTF-8", "ISO-8859-1");
		      	
			Document doc = parser.getDomElement(xml); 
			NodeList nl = doc.getElementsByTagName("cliente");
			// Dados a recuperar...
			
			for(int i = 0; i < nl.getLength(); i++) {
				// With several cliente elements, each one shows a message and retorno ends up
				// holding the last id.
				Element e = (Element) nl.item(i);
				
				retorno = parser.getValue(e, "id");
				
				String msgRetorno = parser.getValue(e, "msgRetorno");
				
				// "I" shows the saved message; any other value, including an empty one, shows the
				// altered message.
				if (msgRetorno.equals("I")){
					Utils.avisar(btnSalvar.getContext(), "Seus dados foram gravados com sucesso!");
				}else{
					Utils.avisar(btnSalvar.getContext(), "Seus dado foram alterados som sucesso!");
				}
				
			}
			
		}
		
		return retorno;
		
	}

}
