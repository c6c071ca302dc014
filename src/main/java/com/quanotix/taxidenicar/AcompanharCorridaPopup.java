/*
 * Tracks a ride request from the moment it is sent until the driver reaches the client. onCreate
 * reads the ride id, coordinates and wait time from the intent. setupView loads a map page and
 * plays the first clip. ativaTimerVerStatus then schedules a Timer that calls verificaStatus 35
 * seconds in and every 30 seconds after that. While jaAtendeuCorrida is false, each tick asks the
 * server whether a driver accepted; once one has, alterarStatus fills the labels and later ticks
 * follow the driver's distance until it drops below 0.13. Status and cancel requests run off the
 * main thread and post view changes back through handler or myWebView.post.
 */
package com.quanotix.taxidenicar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.taxi.custom.CustomActivity;
import com.quanotix.taxi.model.XMLParser;
import com.quanotix.taxi.utils.AmountOnFocusChangeListener;
import com.quanotix.taxi.utils.NumericRangeFilter;
import com.quanotix.taxi.utils.Utils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AcompanharCorridaPopup extends CustomActivity {

	/**
	 * Bound in setupView. Shows the request page first, then the driver's location and finally the
	 * route.
	 */
	protected WebView myWebView;
	protected Button btnCancelar;
	protected Button btnFechar;
	/**
	 * The four status labels. setupView shows only the first one; alterarStatus fills and shows
	 * all four once a driver accepts.
	 */
	protected TextView lblStatus1;
	protected TextView lblStatus2;
	protected TextView lblStatus3;
	protected TextView lblStatus4;
	
	/*Variaveis para verificar se existe um atendimento ja efetuado*/
	private boolean jaAtendeuCorrida;
	/**
	 * Set true when the reported distance falls below 0.13 in acompanharDeslocamentoTaxista.
	 */
	private boolean taxiJaChegou;
	/**
	 * Driver id taken from the accept reply in verificarStatusCorridaAntesAtender and used in the
	 * location and route URLs.
	 */
	private String codTaxista;
	
	/*Variaveis que serao recebidas da tela principal para verificar os status da corrida atual*/
	private String idCorrida;
	/**
	 * Intent extras, concatenated as received into every server URL this screen builds.
	 */
	private String latitude;
	private String longitude;
	private String tmpEspera;
	/**
	 * Last fare typed in the value dialog, with commas already turned into dots.
	 */
	private String valorCorridaInformado;
	private TimerTask task;
	/**
	 * Replaced with a fresh Timer in ativaTimerVerStatus. It is cancelled by onDestroy, by a
	 * confirmed close or cancel, and on arrival; a cancelled java.util.Timer cannot take new
	 * tasks.
	 */
	private Timer timerAtual = new Timer();
	/**
	 * Static, so it is shared by every instance of this screen. setupView sets it true and
	 * onDestroy sets it false, and onDestroy cancels this screen's timer too.
	 */
	private static boolean aplicacaoAtiva;
	/**
	 * Static, so onCreate resets it for each new screen. It counts the ticks that pass while no
	 * driver has accepted.
	 */
	private static int contador = 0;
	
	/**
	 * The clip being played. The completion listener clears it through stopAudio.
	 */
	private MediaPlayer mMediaPlayer;
	
	/**
	 * A field initializer, so it is created while the activity is constructed on the main thread;
	 * runnables posted to it can touch views.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Applied to the fare field in exibirDialogoPedindoOValor.
	 */
	static final InputFilter[] FILTERS = new InputFilter[] { new NumericRangeFilter() };

	// Peforms data validation as for what the user is allwoed to enter
	static final View.OnFocusChangeListener ON_FOCUS = new AmountOnFocusChangeListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tela_acompanhar_corrida);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		
		//Recebo dados da intent
		Intent i = getIntent();
		// Because contador is static, a value left over from an earlier screen would otherwise
		// move the timing of the first fare prompt.
		contador = 0;
		
		//Recebo atributos da tela anterior
		idCorrida = i.getStringExtra("codCorrida");
		latitude = i.getStringExtra("latitude");
		longitude = i.getStringExtra("longitude");	
		tmpEspera = i.getStringExtra("tempoEspera");
		
		setupView();
		
		//inicializando variaveis importantes para o inicio da aplicacao
		jaAtendeuCorrida = false;
		taxiJaChegou = false;
		// Started last, after the views and flags are ready that its ticks read.
		ativaTimerVerStatus();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//Interrompe as verificacoes de status feitas pelo timer
		aplicacaoAtiva = false;
		// Stops future ticks; a tick already running still completes.
		timerAtual.cancel();
	}
	
	private void Vibrar()
	{
		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// Start without a delay
		// Vibrate for 45 milliseconds
		long tempoTotal = 45;
		// Vibrator.vibrate(long) takes the duration in milliseconds, so this is a short pulse;
		// VibrarLongo uses 230 for a longer one.
		v.vibrate(tempoTotal);
	}
	
	private void VibrarLongo()
	{
		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// Start without a delay
		// Vibrate for 230 milliseconds
		long tempoTotal = 230;
		v.vibrate(tempoTotal);

	}
	
	/*Inicia o audio dependendo da opcao informada*/
	private void playAudio(int opcao)
	{
		/*opcao 1 - Seu taxi foi solicitado
		 * opcao 2 - seu taxista esta a caminho
		 * opcao 3 - seu taxista chegou ao local requisitado
		 * 
		 */
		
		int musica = 0;
		// opcao picks one of three raw clips. Any failure in creating or starting the player is
		// swallowed by the empty catch, so the screen goes on silently.
		if (opcao == 1) musica = R.raw.a_01_taxi_solicitado;
		if (opcao == 2) musica = R.raw.b_02_taxi_a_caminho;
		if (opcao == 3) musica = R.raw.c_03_taxi_chegou;

		try{
		        
		        mMediaPlayer = MediaPlayer.create(this, musica);
		        mMediaPlayer.setLooping(false);
		        mMediaPlayer.start();
		        // Frees the player as soon as the clip ends, so each play creates its own
		        // MediaPlayer.
		        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		            @Override
		            public void onCompletion(MediaPlayer arg0) {
		            	stopAudio();
		            } 
		        });
		}
		catch(Exception e)
		{
			
		}
	}
	
	private void stopAudio()
	{
		if (mMediaPlayer != null)
		{
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
	}
	

	private void setupView() {
		
		myWebView = (WebView) this.findViewById(R.id.id_web_view_browser);
		// The server pages loaded here need scripts enabled.
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		
		myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		myWebView.setScrollbarFadingEnabled(false);

		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setAllowFileAccess(true);
		myWebView.getSettings().setSupportZoom(true); 
		// Drops cached pages so each visit fetches fresh map data.
		myWebView.clearCache(true);
		
		lblStatus1 = (TextView)this.findViewById(R.id.txtLabel1);
		lblStatus1.setText("Carro solicitado! Favor aguardar ...");
		lblStatus2 = (TextView)this.findViewById(R.id.txtLabel2);
		lblStatus2.setVisibility(View.GONE);
		lblStatus3 = (TextView)this.findViewById(R.id.txtLabel3);
		// The wait-time text stays hidden; alterarStatus later replaces it with the car model
		// before showing this label.
		lblStatus3.setText("Tempo de espera aproximado: " + tmpEspera);
		lblStatus3.setVisibility(View.GONE);
		lblStatus4 = (TextView)this.findViewById(R.id.txtLabel4);
		lblStatus4.setVisibility(View.GONE);
		
		btnCancelar= (Button)findViewById(R.id.btnCancelar);
		btnCancelar.setTextSize(18F);
		if (btnCancelar!=null) {
			btnCancelar.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View v) {
					cancelarCorrida();
				}  
			}); 
		}
		
		btnFechar= (Button)findViewById(R.id.btnFechar);
		btnFechar.setTextSize(18F);

		// One builder serves every click; title, message and buttons are set again each time
		// before show.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (btnFechar!=null) {
			btnFechar.setOnClickListener(new View.OnClickListener() {  
				public void onClick(View v) {
					builder.setTitle("O carro chegou?");  
					builder.setMessage("Seu motorista chegou e você embarcou no carro");  							
					builder.setIcon(android.R.drawable.ic_dialog_info);
							
					builder.setPositiveButton("Sim",  
						    new DialogInterface.OnClickListener() {  
				            	public void onClick(DialogInterface dialog, int which) { 
				            		//cancela o timer atual
				            		timerAtual.cancel();
				            			
			                		//Fecha corrida
			                		finish();  
				            	}  
				            });

				// "Não" only dismisses the dialog; the timer keeps running.
				builder.setNegativeButton("Não", null); 
				builder.show();
			}  
		}); 
		}
		//Bloqueando o botao fechar ate encontrar um taxista
		btnFechar.setEnabled(false);

		// Keeps followed links inside this WebView instead of handing them to another app.
		myWebView.setWebViewClient(new WebViewClient() {	           
			@Override
	           public boolean shouldOverrideUrlLoading(WebView view, String url) {
	               view.loadUrl(url);
	               return false;
	           }
	       });  
		
		//Informando ao periferico que a aplicacao esta ativa para prosseguir com instrucoes
		aplicacaoAtiva = true;
		
		// Sends the client's coordinates to the request page; the values are appended without
		// encoding.
		String url = MainActivity.caminhoServidor +
				"/dados/pedir_taxi_app.php?latitude="+latitude+"&longitude="+longitude;
		myWebView.loadUrl(url);
		
		Vibrar();
		playAudio(1);
		
	}	
	public void cancelarCorrida()
	{	
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// Local copy captured by the anonymous listener and worker thread below.
    	final String idCorrida = this.idCorrida;
    	builder.setTitle("Cancelar pedido de Carro");  
    	builder.setMessage("Deseja realmente cancelar sua corrida?");  							
		builder.setIcon(android.R.drawable.ic_dialog_alert);
				
		builder.setPositiveButton("Sim",  
			    new DialogInterface.OnClickListener() {  
	            	public void onClick(DialogInterface dialog, int which) { 
	            		 
	            		// The server is asked on a thread of its own. The screen closes, back on the main
	            		// thread, only if it answers OK. Otherwise the dialog just goes away and polling
	            		// goes on.
	            		new Thread(new Runnable() {
	            			public void run() {
	            				if (cancelarCorridaNoServidor(idCorrida))
	            				{
	            					handler.post(new Runnable() {
	            						public void run() {
	            							//cancela o timer atual
	            							timerAtual.cancel();
	            							//Fecha corrida
	            							finish();
	            						}
	            					});
	            				}
	            			}
	            		}).start();
	            	}  
	            });

		// Declining leaves the ride and the polling untouched.
		builder.setNegativeButton("Não", null); 
		
		builder.show();

	
	}
	
	private void acompanharDeslocamentoTaxista()
	{
		
		// Needs codTaxista, so it is reached only after verificarStatusCorridaAntesAtender has
		// stored an accepted driver.
		String txtParametros = "&idTaxista=" + codTaxista +	"&latitude=" + latitude + "&longitude=" + longitude;
		String URL = MainActivity.caminhoServidor + "/dados/acompanhar_desloc_taxista.php?" + txtParametros;
    
    	XMLParser parser = new XMLParser();
    	
    	String xml = null;
    
    
		// On IOException xml stays null, a notice is shown and nothing else happens on this tick.
		try {
			xml = parser.getXmlFromUrl(URL);		
		} catch (IOException e) {
	        Utils.avisar(this, "Não foi possível se comunicar com o servidor. Favor aguardar...");
			
		}
		
		if (xml != null)
		{
	        // Unlike the other replies, this one is not trimmed with substring before parsing.
	        String xml2 = xml.replaceAll("UTF-8", "ISO-8859-1");
	    	Document doc = parser.getDomElement(xml2);
	    	// Every status element with a non-empty distancia posts its own update of the route
	    	// and distance.
	    	NodeList nl = doc.getElementsByTagName("status");
	    	String distancia="";
	    	
			for (int i = 0; i < nl.getLength(); i++) 
			 {
	    		
				Element e = (Element) nl.item(i);
				distancia = parser.getValue(e, "distancia");
				
				//se a distancia do taxista em relacao ao local requisitado foi informada
				if (distancia.equals("") == false)
				{
					//informando uma mensagem relativa a distancia aproximada
					String txtDistancia = "Distância aproximada: " + distancia + "Km";
					
					//Preparando todas as variaveis para passar ao Runnable
					final String taxista = codTaxista;
					final String distAux = distancia;
					final String latitudeCorrida = latitude;
					final String longitudeCorrida = longitude;

					myWebView.post(new Runnable() {
	                    @Override 
	                    public void run() {
	                		//Exibindo a rota do taxista ate o local do cliente
	                    	myWebView.loadUrl(MainActivity.caminhoServidor + "/dados/ver_rota_taxista_cliente.php?idTaxista=" + taxista +
	                    			"&longCorrida=" + longitudeCorrida + "&latCorrida=" + latitudeCorrida);
	    					
	                    	lblStatus4.setVisibility(View.VISIBLE); 
	                       	lblStatus4.setText(txtDistancia);
	                       	
	    	        		Double dist = Double.valueOf(distAux);
	                       	
	                           	// Example: distancia "0.1" gives 0.1 < 0.13, so the arrival clip
	                           	// plays and the timer stops. With "0.5" only the toast appears and
	                           	// the next tick comes 30 seconds later.
	                           	if (dist < 0.13) { 
	                    		taxiJaChegou = true;
	                    		
	    	                	Vibrar();
	    	                	playAudio(3);
	    						//cancela o timer atual
	    	            		timerAtual.cancel();
	                    		} else {
	                    			Toast.makeText(getApplicationContext(), "A localização do motorista será atualizada novamente em 30 segundos. Favor aguarde sua chegada.",
	                    					Toast.LENGTH_SHORT).show();
	                    		}
	                    	
	                       } 
	                       
	                });				
	    			}
				
			}
		}
		
	}
	
	/**
	 * Called on the Timer thread. The flag set by alterarStatus decides whether to wait for
	 * acceptance or follow the driver.
	 */
	private void verificaStatus(String idCorrida)
	{	
		//Corrida ainda nao foi atendida
		if (jaAtendeuCorrida == false)
		{
			verificarStatusCorridaAntesAtender(idCorrida);	
		} 
		else
		{
			acompanharDeslocamentoTaxista();
		}
		
	}

	/**
	 * Only the first corrida element is examined, because both branches return. It returns true
	 * when a driver id other than "0" is found, and false for "0", for no elements or for no
	 * reply.
	 */
	private boolean verificarStatusCorridaAntesAtender(String idCorrida) {
		boolean retorno = false;

		String parametros = "&idCorrida=" + idCorrida + "&latitude=" + latitude + "&longitude=" + longitude;
		String URL = MainActivity.caminhoServidor + "/dados/aguardarCorridaSerAceitaApp.php?" + parametros;

		XMLParser parser = new XMLParser();
		String xml = null;
		Document doc;

		try {
			xml = parser.getXmlFromUrl(URL);	
		} catch (IOException e) {
	        Utils.avisar(this, "Não foi possível se comunicar com o servidor. Favor aguardar...");		
		}

		if (xml != null)
		{
	        // Drops the first three characters and the last one before parsing; for "abc<r/>d"
	        // only "<r/>" remains. A reply shorter than four characters throws here, and the
	        // TimerTask catch turns that into a skipped tick.
	        xml = xml.substring(3, xml.length() - 1);
	        // Rewrites every occurrence of the text UTF-8, the encoding declaration included,
	        // before the DOM parse.
	        String xml2 = xml.replaceAll("UTF-8", "ISO-8859-1");
	    	doc = parser.getDomElement(xml2);
	    	
	    	NodeList nl = doc.getElementsByTagName("corrida");
	    	String idTaxista;
	    	String nome;
	    	String telefone;
	    	String modeloCarro;
	    	String distancia;
	    	
			for (int i = 0; i < nl.getLength(); i++) 
			 {
				Element e = (Element) nl.item(i);
				
				//verifica se existe um taxista pré selecionado 
				idTaxista = parser.getValue(e, "taxista");
				
				if (idTaxista.equals("0"))
					return false; //Corrida nao foi atendida por nenhum taxi
				
				// Stored before alterarStatus runs, because its Runnable captures codTaxista.
				codTaxista = idTaxista;
				
				nome = parser.getValue(e, "nome");
				telefone = parser.getValue(e, "telefone");
				modeloCarro = parser.getValue(e, "modelo");
				distancia = parser.getValue(e, "distancia");
				
				//alterando o status
				alterarStatus(nome, telefone, modeloCarro, distancia);
				
				return true;	
			}
		}

		return retorno;
	}
	
	/**
	 * Runs on the worker thread started in cancelarCorrida. The result is true if any corrida
	 * element reports status "OK".
	 */
	private boolean cancelarCorridaNoServidor(String idCorrida) {
		boolean retorno = false; 

		// The reason id is always 0; the device is identified by MainActivity.imei.
		String parametros = "&idCorrida=" + idCorrida + "&deviceid=" + MainActivity.imei + "&idMotivo=0";
		String URL = MainActivity.caminhoServidor + "/dados/cancelarCorridaPeloClienteApp.php?" + parametros;

		XMLParser parser = new XMLParser();
		String xml=null;
		Document doc;
	
		try {
			xml = parser.getXmlFromUrl(URL);		
		} catch (IOException e) {
	        Utils.avisar(this, "Não foi possível se comunicar com o servidor. Favor aguardar...");		
	        
	        retorno = false;
		}

		if (xml != null)
		{
	        // Same trimming of the first three and last character as in the acceptance check.
	        xml = xml.substring(3, xml.length() - 1);
	        String xml2 = xml.replaceAll("UTF-8", "ISO-8859-1");
	    	doc = parser.getDomElement(xml2);
	    	
	    	NodeList nl = doc.getElementsByTagName("corrida");
	    	String idStatus;
	    	
			for (int i = 0; i < nl.getLength(); i++) 
			 {
				Element e = (Element) nl.item(i);
				idStatus = parser.getValue(e, "status");
				if (idStatus.equals("OK"))
				{
					retorno = true;
					
			         Utils.avisar(this, "A corrida foi cancelada com sucesso!");
				}
			}
		}
	
		return retorno;
	}
	
	@Override
	public void onBackPressed() {
		    // Back does not close the screen; the user has to cancel, or close once a driver has
		    // accepted.
		    Toast.makeText(this, "Use o botão CANCELAR caso deseje fechar a tela!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called on the Timer thread. The flag is set at once, so the next tick switches to distance
	 * tracking, while all view changes are posted to the UI thread.
	 */
	public void alterarStatus(String nome, String telefone, String carro, String distancia) 
	{
		jaAtendeuCorrida = true;
		
		//informando uma mensagem compilando todos os dados do taxista
		String txtMotorista = "Motorista: " + nome;
		String txtTelefone = "Telefone: " + telefone;
		String txtModelo = "Modelo carro: " + carro;
		
		//informando uma mensagem relativa a distancia aproximada
		String txtDistancia = "Distância aproximada: " + distancia + "Km";
		
		//Preparando todas as variaveis para passar ao Runnable
		final String taxista = codTaxista;

		myWebView.post(new Runnable() {
            @Override 
            public void run() {
        		//Puxando a localizacao do taxista atendente
            	myWebView.loadUrl(MainActivity.caminhoServidor + "/dados/localizacao_taxista.php?idTaxista=" + taxista);
							
            	// The first label changes from the waiting message to the driver's name.
            	lblStatus1.setText(txtMotorista);
            	lblStatus1.setVisibility(View.VISIBLE); 
            	lblStatus2.setText(txtTelefone);
            	lblStatus2.setVisibility(View.VISIBLE); 
            	lblStatus3.setText(txtModelo);
            	lblStatus3.setVisibility(View.VISIBLE);  
                lblStatus4.setVisibility(View.VISIBLE); 
            	lblStatus4.setText(txtDistancia);
                // The close button becomes usable only here, once a driver is known.
                btnFechar.setEnabled(true);
                
                Toast.makeText(getApplicationContext(), "Taxista a caminho! Favor aguardar...",
                        Toast.LENGTH_SHORT).show();
                
                Vibrar();
                playAudio(2);
            	       
            }
       });
	}
	
    /**
     * After the base handling in CustomActivity, any click routed here closes the screen.
     */
    @Override  
    public void onClick(View v) {  
        super.onClick(v); 

        finish();  
    }   

    public void ativaTimerVerStatus() {

    	task = new TimerTask() {

			 public void run() {
			 // The TimerTask runs on the Timer's own thread, which asks the server. Posting to
			 // handler, which was created with the activity on the main thread, moves the rest there
			 // so it can touch views and show dialogs. A check that fails skips the rest.
			 try
			 {
				// When aplicacaoAtiva is false the server check is skipped, but the UI step below
				// still runs.
				if (aplicacaoAtiva)
					 verificaStatus(idCorrida);
			 } catch(Exception e)
			 {
				 // A failed check skips this tick's UI step entirely; the timer keeps firing.
				 return;
			 }
			 handler.post(new Runnable() {
				 public void run() {

					 try
					 {
						// Counts only while no driver has accepted; after that the UI step does
						// nothing.
						if (jaAtendeuCorrida == false)
						{
							contador++;
							Vibrar();
							
							// contador is reset to 0 at 11, so the offer appears every eleventh
							// unanswered tick. With a 35-second delay and a 30-second period, the
							// first offer comes at 35 + 10 × 30 = 335 seconds.
							if (contador == 11 || contador == 22 || contador == 33 || contador == 44)
							{
							    VibrarLongo();
							    contador = 0;
							    
                    	        final AlertDialog.Builder builder = new AlertDialog.Builder(AcompanharCorridaPopup.this);
                            	builder.setTitle("Aumentar o valor mínimo");  
                            	builder.setMessage("Senhor(a) Cliente, deseja aumentar o valor da corrida para motivar nossos motoristas parceiros?");  	
                        		builder.setIcon(android.R.drawable.ic_dialog_alert);
                        				
                        		builder.setPositiveButton("Sim",  
                        			    new DialogInterface.OnClickListener() {  
                        	            	public void onClick(DialogInterface dialog, int which) { 
                	            		 
                        	            		// Opens the fare input; its result is handled inside
                        	            		// that dialog's own OK listener.
                        	            		exibirDialogoPedindoOValor();
                        	            	}  
                        	            });

                        		builder.setNegativeButton("Não", null); 
                        		
                        		builder.show();	
							}
							else
	                         Toast.makeText(getApplicationContext(), "Aguardando sua corrida ser aceita ...",
	                                Toast.LENGTH_SHORT).show();
							
						}
					} catch(Exception e) 
					{
						
					}
				 }
			 });
			 }
			}; // TimerTask
			
			// A new Timer replaces the one made by the field initializer; the task then starts
			// after 35000 ms and repeats every 30000 ms.
			timerAtual = new Timer(); // instantiate Timer Object
			
			//Espera 35 segundos para iniciar o procedimento, depois a cada 30 segundos executa
			timerAtual.schedule(task, 35000, 30000); // start timer
    	

    	
    	
    	
    }


	/**
	 * Runs on the main thread from the dialog's OK button, so the toasts here can be shown
	 * directly.
	 */
	private void alterarValorCorridaServidor(String valor) {
		String parametros;
		valor = valor.replaceAll(",", ".");
		
		// Example: "12,50" becomes "12.50", giving "idCorrida=<id>&valor=12.50".
		parametros = "idCorrida="+idCorrida+"&"+"valor="+valor;
		String URL = MainActivity.caminhoServidor + "/dados/informarValorMinCorrida.php?" + parametros;
        
        Toast.makeText(this.getApplicationContext(), "Informando novo valor mínimo. Favor aguarde ...",
                Toast.LENGTH_LONG).show();
        
        XMLParser parser = new XMLParser();
        String xml;
        Document doc;

        try {
        	xml = parser.getXmlFromUrl(URL);
        	// A null reply returns silently, without a toast.
        	if (xml == null)
        		return;
	    } catch (IOException e) {
	        Toast.makeText(this.getApplicationContext(), "Não foi possível se comunicar com o servidor.",
	                Toast.LENGTH_LONG).show();
	        return;
	    }
        
        // Same trimming of the first three and last character as in the other replies.
        xml = xml.substring(3, xml.length() - 1);
        String xml2 = xml.replaceAll("UTF-8", "ISO-8859-1");

        try
    	{
    		

    	    doc = parser.getDomElement(xml2);		        

    		// Success is read from the status child of each taxista element; only "OK" triggers
    		// the vibrations and the success toast.
    		NodeList nl = doc.getElementsByTagName("taxista");

    		//Percorrendo Todos os retornos do XML
    		for (int i = 0; i < nl.getLength(); i++) 
    		{	    	
    			Element e = (Element) nl.item(i);
    			String status = parser.getValue(e, "status");
    			
    			if (status.equals("OK")) 
    			{
    				Vibrar();
    				Toast.makeText(this.getApplicationContext(), "O novo valor da corrida foi enviado com sucesso!",
    			                Toast.LENGTH_LONG).show();
    				VibrarLongo();
    			}								
        	}

    	} catch (Exception e)
    	{
    		// Any parse or lookup failure prints the XML that was parsed and shows the generic
    		// error toast.
    		System.err.println("xml=" + xml2);
    		Toast.makeText(this.getApplicationContext(), "Não foi possível se comunicar com o servidor.",
                    Toast.LENGTH_LONG).show();
    		e.printStackTrace();
    	}

		
	}

	/**
	 * Uses Double.valueOf, so "12.5", "1e3" and " 7 " pass, while "12,5" fails; the caller turns
	 * commas into dots first.
	 */
	public static boolean isNumeric(String str)
	{
	  try
	  {
	    Double.valueOf(str);
	  }
	  catch(NumberFormatException nfe)
	  {
	    return false;
	  }
	  return true;
	}
	

	/**
	 * Always returns the empty retorno at once, before the user types. The value entered reaches
	 * alterarValorCorridaServidor through the OK listener.
	 */
	private String exibirDialogoPedindoOValor()
    {
    	String retorno="";
    	
        LayoutInflater li = LayoutInflater.from(this);
       	final View promptView = li.inflate(R.layout.input_dialog, null);
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
       	 
        // set input_dialog to alertdialog builder
        alertDialogBuilder.setView(promptView);

    	final EditText editText = (EditText) promptView.findViewById(R.id.edittext);
   	
    	// The shared filter and focus listener restrict what the fare field accepts.
    	editText.setFilters(FILTERS);
 	   	editText.setOnFocusChangeListener(ON_FOCUS);
		
    	
        // setup a dialog window
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	// Commas are turned into dots before the numeric check, so "15,00" is accepted
                	// as 15.00.
                	valorCorridaInformado = editText.getText().toString();
                	valorCorridaInformado = valorCorridaInformado.replace(",", "."); //retira a virgula para padronizar a entrada de valores
                	
                	//se o valor for numérico
                	if (isNumeric(valorCorridaInformado)) {
                		//alterando o valor da corrida no servidor
                		alterarValorCorridaServidor(valorCorridaInformado);
                	} else
                	{
 		                Toast.makeText(getApplicationContext(), "Favor informar um valor numérico (apenas números)!",
		                        Toast.LENGTH_SHORT).show();
                	}
                }
            })
            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	dialog.cancel();
                }
            });
 
        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    	
    	return retorno;
    }
	
	/**
	 * Polls verificaStatus every 25 seconds on its own looper thread for as long as aplicacaoAtiva
	 * stays true.
	 */
	private class ThreadVerificarStatusCorrida extends Thread {
	    private volatile Looper mMyLooper;

	    public Handler mHandler;

	    public void run() {
	    	
	        Looper.prepare();
			// Milliseconds between checks.
			int tempoVerificarNovamente = 25000;
	        mHandler = new Handler() {
	            public void handleMessage(Message msg) {
	            }           
	        };      

	        // Re-reads the static flag on each pass, so onDestroy ends the loop after the current
	        // sleep.
	        while(aplicacaoAtiva)
	        {    
					
				try {
					Thread.sleep(tempoVerificarNovamente); //25 segundos
		            verificaStatus(idCorrida);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			
	        }
	        
	        // Set only after the polling loop ends, so killMe needs the loop to have finished
	        // first.
	        mMyLooper = Looper.getMainLooper();
	        Looper.loop();    
	    }   

	    public void killMe() {
	        mMyLooper.quit();
	    }
	}
}
