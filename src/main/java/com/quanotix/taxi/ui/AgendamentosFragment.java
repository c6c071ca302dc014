/*
 * Shows the rides scheduled for this device in a list. onCreateView fetches them from the server
 * by device id, synchronously, before building the adapter. Each corrida element of the XML reply
 * becomes one map of strings, and the map list is handed to BinderDataAgendamentos. Tapping a row
 * does nothing.
 */
package com.quanotix.taxi.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quanotix.taxi.model.XMLParser;
import com.quanotix.taxi.utils.BinderDataAgendamentos;
import com.quanotix.taxidenicar.MainActivity;
import com.quanotix.taxidenicar.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AgendamentosFragment extends Fragment {
	
	ListView list;
	List<HashMap<String, String>> agendamentosDataCollection;
	
	static final String KEY_ID = "id";
	    
	    static final String KEY_IDENTIFICADOR = "identificador"; 
	    static final String KEY_LOGRADOURO = "logradouro";
	    static final String KEY_NUMERO= "numero";
	    static final String KEY_BAIRRO= "bairro";
	    static final String KEY_CIDADE= "cidade";
	    static final String KEY_LATITUDE= "latitude";
	    static final String KEY_LONGITUDE= "longitude";
	    
	    static final String KEY_FAVORITO = "favorito";
	
	BinderDataAgendamentos adapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.agendamentos,null);
		
		// Must run before the adapter is built, since it replaces agendamentosDataCollection with
		// a fresh list.
		recuperarAgendamentos();
		
		BinderDataAgendamentos bindingData = new BinderDataAgendamentos(getActivity(), agendamentosDataCollection);
		list = (ListView) v.findViewById(R.id.list);
        list.setAdapter(bindingData);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }

        });
				
		return v;
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
		
	}
	
	private void recuperarAgendamentos(){
		String params = "deviceid="+MainActivity.imei;
		String URL = MainActivity.caminhoServidor + "/dados/recuperarAgendamentos.php?" + params;
			
		XMLParser parser = new XMLParser();
		String xml;
		
		// Assigned before the request, so the early returns below leave an empty list, not null,
		// for the adapter.
		this.agendamentosDataCollection = new ArrayList<HashMap<String,String>>();
		
		try {
			xml = parser.getXmlFromUrl(URL);
			
			if (xml == null){
				// A null reply shows no message, unlike the IOException path below.
				return;
			}
			
		} catch(IOException e) {
			Toast.makeText(getActivity(), "Não foi possível se comunicar com o servidor. Verifique sua conexão!", Toast.LENGTH_LONG).show();
			return;
		}
		
		// The reply is trimmed and relabelled the same way as in
		// AccountFragment.gravarDadosServidor before it is parsed.
		xml = xml.substring(3, xml.length() - 1);
		xml = xml.replaceAll("UTF-8", "ISO-8859-1");
		
		
		Document doc = parser.getDomElement(xml); 	
		
		NodeList nl = doc.getElementsByTagName("corrida");
		// Dados a recuperar...
		
		for(int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			
			String corrida = parser.getValue(e,"id");
			
			String endereco = parser.getValue(e, "endereco");
			String dataHora = parser.getValue(e, "horaAgendamento");
			
			// Each corrida element yields one map with the keys id, endereco and horaAgendamento,
			// added in document order.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(KEY_ID, corrida);
            map.put("endereco", endereco);
            map.put("horaAgendamento", dataHora);
          
            
            // adding HashList to ArrayList
            agendamentosDataCollection.add(map);
												
		}
		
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
