/*
 * Shows a map for requesting a car. The first location fix, or coordinates passed in the fragment
 * arguments, places a draggable marker. A background geocoder turns that point into street,
 * number, district and city, and the address label shows the result. The address and coordinates
 * live in static fields shared by every instance and by worker threads, and the search, favourite
 * and request buttons hand those values on. The request button opens a dialog with this fragment
 * as its target, and onActivityResult takes the outcome: an immediate ride is sent at once, while
 * a scheduled ride goes through a date dialog and then a time dialog before being sent. The
 * MapView works through this fragment's lifecycle calls being forwarded to it, and the map
 * listeners are set up again in each onResume.
 */
package com.quanotix.taxi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quanotix.taxi.custom.CustomActivity;
import com.quanotix.taxi.model.XMLParser;
import com.quanotix.taxi.utils.Utils;
import com.quanotix.taxidenicar.AcompanharCorridaPopup;
import com.quanotix.taxidenicar.MainActivity;
import com.quanotix.taxidenicar.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MainFragment extends Fragment implements
		View.OnClickListener, 
		GoogleMap.OnMarkerClickListener {

	/**
	 * Request code handed to the ride dialog through setTargetFragment and matched in
	 * onActivityResult to pick up its result.
	 */
	public static final int DIALOG_FRAGMENT = 1;
	private MapView mMapView;
	private GoogleMap mMap;
	/**
	 * True for two seconds after a marker tap; a second tap inside that window starts the bounce.
	 */
	private boolean markerClickPressedOnce;
	private Marker mUserMarker;
	private MediaPlayer mMediaPlayer;
	/**
	 * Point where the user marker was placed or dropped; the bounce animation lands here and the
	 * geocoder threads read it.
	 */
	private LatLng position;
	/**
	 * Set false for each created view and true once the first location fix is handled, so later
	 * fixes neither add markers nor move the camera.
	 */
	private Boolean exibiuPosicao;
	/**
	 * The address parts, coordinates and request results are static, so they outlive this instance
	 * and are shared with every other one. The geocoder and request threads write them while the
	 * UI thread reads them.
	 */
	private static String logradouro;
	private static String numero;
	private static String bairro;
	private static String cidade;
	private static String latitude;
	private static String longitude;
	private static String idCorrida;
	private static String enderecoCompleto;
	private static String tmpMedio;
	/**
	 * Set in initButtons; setDados and mostrarEndereco write to it, so both need a view to have
	 * been created first.
	 */
	private static TextView txtEndereco;
	
	//usados para a  solicitacao de corridas
	public static int formaPagtoSelecionada = -1; 
	/**
	 * In onActivityResult, 1 means an immediate ride and any other value a scheduled one, so the
	 * initial -1 takes the scheduled path. These public fields are read by
	 * solicitarCorridaImediata when it builds its query.
	 */
	public static int tipoHoraAtendimento = -1;
	public static String observacoes = "";
	public static String destino ="";
	public static String valorMinimo = "";
	public static int malaGrande = 3;
	public static int tipoServico = 1;
	
	
	//variaveis usadas para agendamento de atendimentos
	int mStackLevel = 0;
	/**
	 * Filled by the date dialog before the time dialog opens; mesAgend is one-based.
	 */
	private int anoAgend;
	private int mesAgend;
	private int diaAgend;
	/**
	 * Text of the chosen hour and minute with no zero padding: 9:05 gives 9 and 5.
	 */
	private String currentHourText;
	private String currentMinuteText;
	
	/**
	 * Stores an address chosen elsewhere and shows it at once; the coordinates are left as they
	 * were. It calls setText directly, so it must run on the UI thread and after onCreateView has
	 * set txtEndereco. With Rua A, 123 and Centro the label reads Rua A, 123 Centro.
	 */
	public static void setDados(String logradouro1, String numero1, String bairro1, String cidade1){
		logradouro = logradouro1;
		numero = numero1;
		bairro = bairro1;
		cidade = cidade1;
		
		enderecoCompleto = logradouro + ", " + numero + " " + bairro;
		txtEndereco.setText(enderecoCompleto);
	}
	
	public MainFragment(){ }
	
	/** Shows enderecoCompleto in the label on the UI thread, whichever thread read the address. */
	private static void mostrarEndereco() {
		// Copied before posting, so the label shows the text as it was at this call and not a
		// later write from another thread.
		final String texto = enderecoCompleto;
		txtEndereco.post(new Runnable() {
			public void run() {
				txtEndereco.setText(texto);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		exibiuPosicao = false;
		View v = inflater.inflate(R.layout.main_container, null);
		
		
		// The requests here ask on threads of their own. LAX lets the ones that other screens
		// still make on the UI thread (the scheduled rides, a raised fare) run without StrictMode
		// flagging them.
		StrictMode.ThreadPolicy policy = StrictMode.ThreadPolicy.LAX;
        StrictMode.setThreadPolicy(policy);
        
        //RECUPERO O ENDERECO FAVORITO ESCOLHIDO, CASO EXISTA
        try{
        	// Missing arguments throw inside this block. The coordinates are then cleared, so that
        	// the device's position is shown rather than an earlier instance's favourite.
        	logradouro = getArguments().getString("logradouro", "");
        	numero     = getArguments().getString("numero", "");
        	bairro     = getArguments().getString("bairro", "");
        	cidade     = getArguments().getString("cidade", "");
        	latitude	= getArguments().getString("latitude", "");
        	longitude	= getArguments().getString("longitude", "");
       
        }catch(Exception e){
        	latitude = "";
        	longitude = "";
        }
        
        
        // initMap must come first because onResume calls getMap on the MapView it creates;
        // initButtons sets txtEndereco, which the geocoder threads later write to.
        initMap(v, savedInstanceState);
        initButtons(v);
        
		return v;
	}

	@Override
	public void onStart() {
		markerClickPressedOnce = false;
		super.onStart();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	    case DIALOG_FRAGMENT:
	        if (resultCode == Activity.RESULT_OK) {
	        	// 1 means an immediate ride. Any other value goes down the scheduled path. The
	        	// server is asked on a thread of its own; the follow-up screen opens, back on the UI
	        	// thread and from the activity even if this screen was left meanwhile, only when the
	        	// server returned an id.
	        	if (tipoHoraAtendimento == 1){    //atendimento imediato
	        		// Captured before the thread starts, because getActivity may return null once
	        		// this screen is detached.
	        		final Activity tela = getActivity();
	        		new Thread(new Runnable() {
	        			public void run() {
	        				solicitarCorridaImediata();
	        				tela.runOnUiThread(new Runnable() {
	        					public void run() {
	        						if (idCorrida != null && !idCorrida.equals("")){
	        							Intent telaCorrida = new Intent(tela, AcompanharCorridaPopup.class);
	        							telaCorrida.putExtra("codCorrida", idCorrida); 
	        							telaCorrida.putExtra("latitude", latitude);
	        							telaCorrida.putExtra("longitude", longitude);
	        							telaCorrida.putExtra("tempoEspera", tmpMedio);
	        							tela.startActivity(telaCorrida);
	        						}
	        					}
	        				});
	        			}
	        		}).start();
	        	}else{							    //atendimento agendado
	        		// The date dialog comes first; confirming it shows the time dialog, whose
	        		// confirmation sends the request.
	        		alertDatePicker();
	        	}
	        }
	        break;
	    default:
	    }
	}
	
	private void initButtons(View v){
		// Each of the three buttons gets the shared touch effect and this fragment as click
		// handler; onClick tells them apart by id.
		View b = v.findViewById(R.id.btnSearch);
		b.setOnTouchListener(CustomActivity.TOUCH);
		b.setOnClickListener(this);
		
		b = v.findViewById(R.id.btnFavorito);
		b.setOnTouchListener(CustomActivity.TOUCH);
		b.setOnClickListener(this);
		
		b = v.findViewById(R.id.btnCheckin2);
		b.setOnTouchListener(CustomActivity.TOUCH);
		b.setOnClickListener(this);
		
		txtEndereco = (TextView)v.findViewById(R.id.txtEndereco);
	}
	
	private void initMap(View v, Bundle savedInstanceState){
		
		// A failure to initialise Maps is only printed; the MapView is still created.
		try {
	        MapsInitializer.initialize(getActivity());
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

		
		mMapView = (MapView)v.findViewById(R.id.map);
		// MapView needs the host's lifecycle calls forwarded to it, starting with onCreate and the
		// saved state. onResume, onPause, onDestroy, onLowMemory and onSaveInstanceState below
		// continue that.
		mMapView.onCreate(savedInstanceState);
	}
	
	/**
	 * Clears the map, adds one draggable marker at a fixed coordinate and animates the camera to
	 * it at zoom 16.
	 */
	private void setupMapMarkers(){
		mMap.clear();
		
		MarkerOptions opt = new MarkerOptions();
		LatLng ll = new LatLng(37.42, -122.084);
		opt.position(ll)
		   .title("Taxi 00689")
		   .snippet("8 min");
		opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_user));

		mMap.addMarker(new MarkerOptions()
		.position(ll)
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_user))
		.draggable(true));
		
		
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		
		// getMap can return null when the map is not ready; then no listeners are set and no
		// marker appears on this resume.
		mMap = mMapView.getMap();
		
		if (mMap != null) {
			mMap.setOnMarkerClickListener(this);
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
			
			// Turns on the location layer and its fix callbacks; the listener acts only on the
			// first fix for each view.
			mMap.setMyLocationEnabled(true);
			mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			    @Override
			    public void onMyLocationChange(Location location) {
			    	if(!exibiuPosicao){
				    	boolean exibiuLatLongFavorito = false;
				    	// Empty coordinates mean no favourite was passed in, so the device fix is
				    	// used. Otherwise the favourite's coordinates win and this fix is ignored.
				    	if(latitude == null || latitude.equals("")){
				    		position = new LatLng(location.getLatitude(), location.getLongitude());
				    	}else{
				    		exibiuLatLongFavorito = true;
				    		position = new LatLng( Double.parseDouble(latitude),Double.parseDouble(longitude));
				    	}
				    	
				    	mUserMarker = mMap.addMarker(new MarkerOptions()
							.position(position)
							.title("Minha localização")
							.snippet("Segure a figura por 2 segundos e arraste!")	
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_user))
							.draggable(true));
				    	 Geocoder geoCoder = new Geocoder(getActivity().getApplicationContext(), Locale.getDefault());
		                
		                 // Rewritten from position so that requests send the marker's point in
		                 // both cases.
		                 latitude = String.valueOf(position.latitude);
		                 longitude = String.valueOf(position.longitude);
		                 // The geocoder is asked on a thread of its own; the label is set back on the UI thread.
		                 final boolean favorito = exibiuLatLongFavorito;
		                 new Thread(new Runnable() {
		                 public void run() {
			                 try {
			                	 List<Address> address = geoCoder.getFromLocation( position.latitude, position.longitude, 1);
			                     if (address.size() > 0) {
			                    	 // For a favourite, the label is built from the address parts
			                    	 // that came with the arguments, and the geocoder's answer is
			                    	 // ignored. Either way, this thread updates the label only
			                    	 // when the geocoder returned at least one address.
			                    	 if(!favorito){  //se nao eh endereco favorito, entao pego a localizacao atual
				                    	 Address a = address.get(0);
				                    	 String texto = "";
				                    	 // getMaxAddressLineIndex is the last line's index, so a
				                    	 // one-line answer is read too.
				                    	 for(int i=0; i<=a.getMaxAddressLineIndex(); i++){
				                    		 texto += a.getAddressLine(i) + " ";
			                    		 
				                    		 if(i == 0){
				                    			 // Worked example: Rua A, 123 - Centro splits on the
				                    			 // comma into Rua A and 123 - Centro, then on
				                    			 // space-dash into 123 and Centro. With no comma or
				                    			 // no dash, the index throws and the catch sets
				                    			 // number and district to empty.
				                    			 String[] rua = a.getAddressLine(i).split(",");
				                    			 logradouro = rua[0].trim();
				                    			 try{
				                    				 String[] nn = rua[1].split(" -");
				                    				 numero = nn[0].trim();
				                    				 bairro = nn[1].trim(); 
				                    			 }catch(Exception e){
				                    				 numero = "";
					                    			 bairro = "";
				                    			 }
			                    			 
				                    		 }
				                    		 // The second address line, when there is one, is
				                    		 // taken whole as the city.
				                    		 if(i == 1){ //segunda linha do endereco
				                    			 cidade  = a.getAddressLine(i).trim();
				                    		 }
				                    	 }
				                    	 enderecoCompleto = logradouro + ", " + numero + " " + bairro;
				                		 mostrarEndereco();
			                    	 }else{
			                    		 enderecoCompleto = logradouro + ", " + numero + " " + bairro;
			                    		 mostrarEndereco();
			                    	 }
			                     }
			                 } 
		                 
			                 catch (IOException e) {
			                     Log.d("GEOCODER", e.getMessage(), e);
			                 }  
		                 }
		                 }).start();
		                 
				    	
				    	
				    	// Zoom 17 centres on the marker. exibiuPosicao is set after this, so the
				    	// whole block runs once per view.
				    	CameraUpdate update = CameraUpdateFactory.newLatLngZoom(position, 17);
				        mMap.moveCamera(update);
				        
				        exibiuPosicao = true;
				        mMapView.onResume();
			    	}
				}
			});
		
			mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
				@Override
				public void onMarkerDragStart(Marker marker) {
				}
	            
				@Override
	            public void onMarkerDragEnd(Marker marker) {
					 
					Geocoder geoCoder = new Geocoder(getActivity().getApplicationContext(), Locale.getDefault());
	                // Assigned before the geocoder is asked, so that the drop point is sent with requests
	                // even when no address is found or the geocoder fails. The bounce lands there too.
	                latitude  = String.valueOf(marker.getPosition().latitude); 
	                longitude = String.valueOf(marker.getPosition().longitude);
	                position = marker.getPosition();
	                
	                // The geocoder is asked on a thread of its own; the label is set back on the UI thread.
	                new Thread(new Runnable() {
	                public void run() {
		                try {
		                    // Unlike the first fix, a drop always takes the geocoder's answer, so
		                    // a favourite's address is replaced once the marker is moved.
		                    List<Address> address = geoCoder.getFromLocation( marker.getPosition().latitude, marker.getPosition().longitude, 1);
		                    if (address.size() > 0) {
		                    	Address a = address.get(0);
		                    	String texto = "";
		                    	for(int i=0; i<=a.getMaxAddressLineIndex(); i++){
		                    		texto += a.getAddressLine(i) + " ";
	                    		
		                    		if(i == 0){
		                    			 String[] rua = a.getAddressLine(i).split(",");
		                    			 logradouro = rua[0].trim();
		                    			 try{
		                    				 String[] nn = rua[1].split(" -");
		                    				 numero = nn[0].trim();
		                    				 bairro = nn[1].trim(); 
		                    			 }catch(Exception e){
		                    				 numero = "";
		                    				 bairro = "";
		                    			 }
	                    			 
		                    		 }
		                    		 if(i == 1){ //segunda linha do endereco
		                    			 cidade  = a.getAddressLine(i).trim();
		                    		 }
		                    	}
		                    	enderecoCompleto = logradouro + ", " + numero + " " + bairro;
		                		mostrarEndereco();
		                    }
		                } catch (IOException e) {
		                    Log.d("GEOCODER", e.getMessage(), e);
		                } 
	                }
	                }).start();
	                
	                // Recentres on the drop point at zoom 17, the same as after the first fix.
	                LatLng novaPosicao = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
	                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(novaPosicao, 17);
			        mMap.moveCamera(update);
					
	            }
	            @Override
	            public void onMarkerDrag(Marker marker) {
	            }
	           
	        } );
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
			// A tap bounces the marker only when another tap came within the last two seconds.
			// Each tap sets the flag and posts its own reset. Returning false lets the map do its
			// default, showing the info window and centring on the marker.
			if (markerClickPressedOnce) {
		        animarFigura(marker);
		    } 
			markerClickPressedOnce = true;
			 new Handler().postDelayed(new Runnable() {
			        @Override
			        public void run() {
			            markerClickPressedOnce = false;
			        }
			    }, 2000);
			 
			 return false;
	}
	
	private void animarFigura(final Marker marker) {
	    // Only the user marker bounces; taps on other markers just show their info window.
	    if (marker.equals(mUserMarker)) {
	        final Handler handler = new Handler();
	        final long start = SystemClock.uptimeMillis();
	        Projection proj = mMap.getProjection();
	        // The bounce always lands on position, which the first location fix and each drop set.
	        Point startPoint = proj.toScreenLocation(position);
	        startPoint.offset(0, -100);
	        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
	        final Interpolator interpolator = new BounceInterpolator();
	        handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	
	                long elapsed = SystemClock.uptimeMillis() - start;
	                // Elapsed time over 1500 ms is the input, so at 750 ms it is 0.5. The output t
	                // blends the two points: t = 0 leaves the marker at startLatLng and t = 1 puts
	                // it on position.
	                float t = interpolator.getInterpolation(elapsed / 1500f);
	                double lng = t * position.longitude + (1 - t)    * startLatLng.longitude;
	                double lat = t * position.latitude + (1 - t)
	                        * startLatLng.latitude;
	                marker.setPosition(new LatLng(lat, lng));
	                // Frames keep coming until the interpolator reaches 1, at about 1500 ms.
	                if (t < 1.0) {
	                    // Post again 16ms later.
	                    handler.postDelayed(this, 16);
	                }
	            }
	        });
	    }
	}
	
	/**
	 * Draws the whole info window from one inflated map_popup view, reused for every marker.
	 */
	private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{
		private final View mContents;

		CustomInfoWindowAdapter(){
			mContents = getActivity().getLayoutInflater().inflate(R.layout.map_popup, null);
		}
		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mContents);
			return mContents;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Returning null here has no effect on display, because getInfoWindow always returns a
			// view and the map asks for contents only when that window is null.
			return null;
		
		}
		private void render(Marker marker, View view){
			
			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			// A null title or snippet clears the field, so text from the marker shown before does
			// not stay on the reused view.
			if (title != null) {
				SpannableString titleText = new SpannableString(title);
				titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleText.length(), 0);
				titleUi.setText(titleText);
			} else {
				titleUi.setText("");

			}

			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
			if (snippet != null) {
				SpannableString snippetText = new SpannableString(snippet);
				snippetText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, snippet.length(), 0);
				snippetUi.setText(snippetText);
			} else {
				snippetUi.setText("");
			}
			
		}
	}
	
	@Override
	public void onPause() {
		mMapView.onPause();
		if(mMap != null){
			// The adapter is removed here, and a new one is made in onResume.
			mMap.setInfoWindowAdapter(null);
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	
	/**
	 * A single-choice payment dialog. Tapping row 0 stores 1 and row 1 stores 2. The first row
	 * starts checked, but the listener fires only on a tap, so closing without one leaves -1.
	 */
	private void exibirSelecaoFormaPagamento(){
		

		CharSequence items[] =  new CharSequence[] {"Dinheiro", "Cartão de Crédito (paypal)"};
	    formaPagtoSelecionada = -1;

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle("Favor escoher a forma de pagamento");
    	builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	    	formaPagtoSelecionada = item + 1;
    	    }
    	});
    	// Continuar only closes the dialog; the value was already stored when a row was tapped.
    	builder.setNegativeButton("Continuar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSearch){
			// The search and favourite dialogs get the current static address; the favourite
			// dialog also gets the coordinates.
			EditAdressDialog.setarValores(logradouro, numero, bairro, cidade);
			EditAdressDialog.show((FragmentActivity) getActivity());
		}else if(v.getId() == R.id.btnFavorito){
			SaveFavoritesDialog.setarValores(logradouro, numero, bairro, cidade, latitude, longitude);
			SaveFavoritesDialog.show((FragmentActivity) getActivity());
		}else if(v.getId() == R.id.btnCheckin2){
			// An empty user name blocks the request and shows how to create an account.
			if(MainActivity.nomeUsuario.equals("")){
				Toast.makeText(getActivity(),"Antes de pedir um carro, favor criar sua conta!", Toast.LENGTH_LONG).show();
				Toast.makeText(getActivity(),"Acesse o menu 'GERENCIAR CONTA' no canto superior esquerdo e preencha com seus dados!", Toast.LENGTH_LONG).show();
			}else{
				// enderecoCompleto stays null until a geocoder answer or setDados fills it, so the
				// request waits for the first address.
				if(enderecoCompleto == null || logradouro == null){
					Toast.makeText(getActivity(),"Favor aguardar o carregamento de sua localização!", Toast.LENGTH_LONG).show();
				
				}else{
				
				FragmentManager fm = getFragmentManager();
				PedirTaxiDialog2 myDiag = new PedirTaxiDialog2();
				// With this fragment as target and DIALOG_FRAGMENT as the code, the dialog's
				// outcome arrives in onActivityResult.
				myDiag.setTargetFragment(this, DIALOG_FRAGMENT);
				myDiag.show(fm, "Solicitar Atendimento");
				}
			}
		}
	}

    private void Vibrar(){
    	Vibrator vibrator = (Vibrator)getActivity().getWindow().getContext().getSystemService(getActivity().getApplicationContext().VIBRATOR_SERVICE);
    	long tempoTotal = 45;
    	vibrator.vibrate(tempoTotal);
    }	
    
	/**
	 * Options 1 to 4 pick the requested, on-the-way, arrived and scheduled sounds; any other value
	 * leaves resource 0. If create fails, it returns null and the next call throws into the empty
	 * catch, so nothing plays.
	 */
	private void playAudio(int opcao){
    	int resource = 0;
    	if (opcao == 1)
    		resource = R.raw.a_01_taxi_solicitado;
    	if (opcao == 2)
    		resource = R.raw.b_02_taxi_a_caminho;
    	if (opcao == 3)
    		resource = R.raw.c_03_taxi_chegou;
    	if (opcao == 4)
    		resource = R.raw.d_04_taxi_agendado;
    	
	 	try {
			mMediaPlayer = MediaPlayer.create(getActivity().getApplicationContext(),resource);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.start();
			// The player is released when the sound ends.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mmediaPlayer) {
					stopAudio();
				}
			}); 
		} catch (Exception e) {
				
		}
    }
    
    private void stopAudio(){
    	// Also nulls the field, so a later call finds nothing to release.
    	if (mMediaPlayer != null){
    		mMediaPlayer.release();
        	mMediaPlayer = null;
    	}
    }
    
	private void solicitarCorridaAgendada(){
		// Cleared, so that a failed request does not report an earlier ride's id as its own.
		idCorrida = "";

		String nome = MainActivity.nomeUsuario;
		// NFD splits accented letters into a base letter plus a mark, and the regex drops the
		// marks, so São becomes Sao. Spaces then become the literal token 1space1.
		nome = Normalizer.normalize(nome, Normalizer.Form.NFD);
		nome = nome.replaceAll("[^\\p{ASCII}]", "");
		nome = nome.replace(" ","1space1");
		String fone = MainActivity.telefoneUsuario;
		fone = Normalizer.normalize(fone, Normalizer.Form.NFD);
		fone = fone.replaceAll("[^\\p{ASCII}]", "");
		fone = fone.replace(" ","1space1");
		// Worked example: (11) 9999-0000 becomes (11)1space19999-0000, then 11)1space19999-0000,
		// then 111space11space19999-0000.
		fone = fone.replace("(","");
		fone = fone.replace(")","1space1");
		
		String endereco = enderecoCompleto;
		endereco = Normalizer.normalize(endereco, Normalizer.Form.NFD);
		endereco = endereco.replaceAll("[^\\p{ASCII}]", "");
		endereco = endereco.replace(" ","1space1");
		
		
		
		// The coordinates and the date values go in as they are; nothing in this query is
		// URL-encoded.
		String parametros = "deviceid=" + MainActivity.imei + 
  		  "&endereco=" + endereco +
  		  "&nome=" + nome +
  		  "&fone=" + fone +
  		  "&latitude=" + latitude +
  		  "&longitude=" + longitude + 
  		  "&diaAg=" + diaAgend +
  		  "&mesAg=" + mesAgend +
  		  "&anoAg=" + anoAgend +
  		  "&horaAg=" + currentHourText +
  		  "&minAg=" + currentMinuteText;

		
	  	String URL = MainActivity.caminhoServidor + "/dados/solicitarCorridasAgendApp.php?" + parametros;
		
		String xml;
		XMLParser parser = new XMLParser();

		try { 
			xml = parser.getXmlFromUrl(URL);
			
			if (xml == null)
		    	return;
		  	  
		    // Drops the reply's first three characters and its last one, then replaces every UTF-8
		    // in the text with ISO-8859-1 before parsing.
		    String xmlFinal = xml.substring(3,xml.length()-1);
		    xmlFinal = xmlFinal.replaceAll("UTF-8", "ISO-8859-1");
		     
		    Document doc = parser.getDomElement(xmlFinal);		  
			NodeList nl = doc.getElementsByTagName("corrida");

			// With several corrida elements the last id wins. With none, idCorrida stays empty.
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				idCorrida = parser.getValue(e, "id");
				
			}
		}catch(IOException e){
			// On a network failure idCorrida stays empty, so the success message after this call
			// does not show.
			Utils.avisar(txtEndereco.getContext(), "Não foi possível se comunicar com o servidor. Verifique sua conexão!");
		}
		
	}
	
	private void solicitarCorridaImediata(){
		// Cleared for the same reason as in the scheduled request; tmpMedio is not cleared, but it
		// is used only when an id comes back.
		idCorrida = "";
		String nome = MainActivity.nomeUsuario;
		nome = Normalizer.normalize(nome, Normalizer.Form.NFD);
		nome = nome.replaceAll("[^\\p{ASCII}]", "");
		nome = nome.replace(" ","1space1");
		String fone = MainActivity.telefoneUsuario;
		fone = Normalizer.normalize(fone, Normalizer.Form.NFD);
		fone = fone.replaceAll("[^\\p{ASCII}]", "");
		fone = fone.replace(" ","1space1");
		fone = fone.replace("(","");
		fone = fone.replace(")","1space1");
		
		String endereco = enderecoCompleto;
		endereco = Normalizer.normalize(endereco, Normalizer.Form.NFD);
		endereco = endereco.replaceAll("[^\\p{ASCII}]", "");
		endereco = endereco.replace(" ","1space1");
		
		
		 //adicionando a String parametros as formas de pagamento escolhida e
		 // a mensagem opicional, quando houver
		String observacoes = MainFragment.observacoes;
		observacoes = Normalizer.normalize(observacoes, Normalizer.Form.NFD);
		observacoes = observacoes.replaceAll("[^\\p{ASCII}]", "");
		// Observations and destination also pass through URLEncoder, so characters such as & or =
		// in them are percent-encoded; the other text fields are not.
		observacoes = URLEncoder.encode(observacoes.replace(" ","1space1"));
		
		String valor = MainFragment.valorMinimo;
		valor = Normalizer.normalize(valor, Normalizer.Form.NFD);
		valor = valor.replaceAll("[^\\p{ASCII}]", "");
		valor = valor.replace(" ","1space1");
		
		String dest = MainFragment.destino;
		dest = Normalizer.normalize(dest, Normalizer.Form.NFD);
		dest = dest.replaceAll("[^\\p{ASCII}]", "");
		dest = URLEncoder.encode(dest.replace(" ","1space1"));
		
		
		
		// Payment, ride type, service type and large-bag values go in as plain numbers from the
		// public static fields.
		String parametros = "deviceid=" + MainActivity.imei + 
		  		  "&endereco=" + endereco +
		  		  "&nome=" + nome +
		  		  "&fone=" + fone +
		  		  "&latitude=" + latitude +
		  		  "&longitude=" + longitude + 
		  		  "&formaPagto=" + MainFragment.formaPagtoSelecionada +
		  		  "&observacoes=" + observacoes +
		  		  "&tipoAtendimento=" + MainFragment.tipoHoraAtendimento + 
		  		  "&tipoServico=" + MainFragment.tipoServico +
		  		  "&valor=" + valor +
		  		  "&destino=" + dest +
		  		  "&malaGrande=" + MainFragment.malaGrande;
		  	  
	  	  	String URL = MainActivity.caminhoServidor + "/dados/solicitarCorridasApp.php?" + parametros;
	  	  	 
	  	    
	  	  		String xml;
	  		
	       		XMLParser parser = new XMLParser();
	       		
	       		try { 
	       			xml = parser.getXmlFromUrl(URL);
	       			
	       			if (xml == null)
	   		    	return;
	       			
	       		    String xmlFinal = xml.substring(3,xml.length()-1);
	       		 	xmlFinal = xmlFinal.replaceAll("UTF-8", "ISO-8859-1");
	       		    
	       		    Document doc = parser.getDomElement(xmlFinal);
	       			NodeList nl = doc.getElementsByTagName("corrida");
	
	       			// The last corrida element supplies both the id and the average wait that is
	       			// passed on to the tracking screen.
	       			for (int i = 0; i < nl.getLength(); i++) {
	       				Element e = (Element) nl.item(i);
	       				idCorrida = parser.getValue(e, "id");
	       				tmpMedio = parser.getValue(e, "tmpMedioAtend");
	       			}
	       		}catch(IOException e){
	       			Utils.avisar(txtEndereco.getContext(), "Não foi possível se comunicar com o servidor. Verifique sua conexão!");
	       		}
	}
	
	
	 //GERENCIAR AGENDAMENTO DE ATENDIMENTOS
	public void alertTimePicker() {

        LayoutInflater inflater = (LayoutInflater)getActivity().getWindow().getContext().getSystemService(getActivity().getWindow().getContext().LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.time_picker, null, false);

        final TimePicker myTimePicker = (TimePicker)alertLayout.findViewById(R.id.myTimePicker);
        // A 24-hour picker; the chosen time is read only when Confirmar is pressed.
        myTimePicker.setIs24HourView(true);

        // Cleared first, so an earlier time is not left behind.
        currentHourText = "";
        currentMinuteText = "";

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setView(alertLayout);
		alert.setTitle("Favor informar a hora agendamento");
		alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancelling ends the scheduling flow with nothing sent.
				dialog.cancel();
			}
		});
		alert.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) 
		    {
		    	// getCurrentHour and getCurrentMinute return Integer, so 9:05 becomes 9 and 5.
		    	currentHourText = myTimePicker.getCurrentHour().toString();
		    	currentMinuteText = myTimePicker.getCurrentMinute().toString();
		    	dialog.cancel();
		    	
		    	// Runs only from the time dialog, after currentHourText and currentMinuteText are
		    	// set. The day, month and year come from the date dialog. The server is asked on a
		    	// thread of its own, and the outcome is shown back on the UI thread while this screen
		    	// is still there.
		    	final Activity tela = getActivity();
		    	new Thread(new Runnable() {
		    		public void run() {
		    			solicitarCorridaAgendada();
		    			tela.runOnUiThread(new Runnable() {
		    				public void run() {
		    					if(isAdded() && idCorrida != null && !idCorrida.equals("")){
		    						Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Corrida agendada cadastrada com sucesso!", Toast.LENGTH_LONG);
		    						toast.show();
		    						playAudio(4);   // d_04 corrida agendada!
		    						Vibrar();
		    					}
		    				}
		    			});
		    		}
		    	}).start();
		    		
		    	
		    }
		});
		alert.show();
	}

	public void alertDatePicker() {
        LayoutInflater inflater = (LayoutInflater)getActivity().getWindow().getContext().getSystemService(getActivity().getWindow().getContext().LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.date_picker, null, false);

        final DatePicker myDatePicker = (DatePicker)alertLayout.findViewById(R.id.myDatePicker);
        // Hides the calendar view.
        myDatePicker.setCalendarViewShown(false);
		
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setView(alertLayout);
		alert.setTitle("Favor informar a data do agendamento");
		alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		alert.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) 
		    {
		    	// DatePicker months start at 0, so March comes back as 2 and is stored as 3.
		    	mesAgend = myDatePicker.getMonth() + 1;
		    	diaAgend = myDatePicker.getDayOfMonth();
		    	anoAgend = myDatePicker.getYear();
		    	dialog.cancel();
		    	// The time dialog opens only after a date is confirmed.
		    	alertTimePicker();
		    }
		});
		alert.show();
	}

}
