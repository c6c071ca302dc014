package com.quanotix.taxidenicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quanotix.taxi.database.DatabaseHelper;
import com.quanotix.taxi.ui.MainFragment;

import org.junit.Before;
import org.junit.Test;

public class MapTest extends AppTestBase {

	private MapView mapa;
	/** The marker's icon: the camera centres on the marker, whose 32 px icon stands on its point. */
	private Point icone;

	@Before
	public void localizarNoMapa() throws Exception {
		localizar(-23.55, -46.64);
		mapa = view(R.id.map);
		// With a 480 by 800 view the marker point is at (240, 400) and its icon covers y 368 to
		// 400, so touches go to (240, 384).
		icone = new Point(mapa.getWidth() / 2, mapa.getHeight() / 2 - 16);
	}

	private void tocar(int acao, Point p) {
		long agora = SystemClock.uptimeMillis();
		mapa.dispatchTouchEvent(MotionEvent.obtain(agora, agora, acao, p.x, p.y, 0));
		idle();
	}

	private void tap() {
		tocar(MotionEvent.ACTION_DOWN, icone);
		tocar(MotionEvent.ACTION_UP, icone);
	}

	/** Long-presses the marker, drops it on destino and gives the map's point there. */
	private LatLng arrastar(Point destino) throws InterruptedException {
		tocar(MotionEvent.ACTION_DOWN, icone);
		// The hold outlasts the long-press timeout, so MapView's delayed drag start has run before
		// the move.
		esperar(600);
		tocar(MotionEvent.ACTION_MOVE, destino);
		// This uses the same projection that MapView applies to the up event, so it gives the
		// exact coordinates the drop sets.
		LatLng solto = mapa.getMap().getProjection().fromScreenLocation(destino);
		aguardar(() -> tocar(MotionEvent.ACTION_UP, destino));
		return solto;
	}

	@Test
	public void droppedMarkerMovesTheAddressAndTheCoordinatesSent() throws Exception {
		HostGeocoder.linhas = new String[] { "Rua Y, 45 - Bela Vista, Cidade - UF, Brasil" };
		LatLng solto = arrastar(new Point(icone.x + 40, icone.y + 30));
		assertEquals("Rua Y, 45 Bela Vista", texto(R.id.txtEndereco));
		assertEquals(solto.latitude, HostGeocoder.perguntado[0], 1e-9);
		assertEquals(solto.longitude, HostGeocoder.perguntado[1], 1e-9);

		// With the geocoder offline the address stays, and the drop point is still what is sent.
		HostGeocoder.linhas = null;
		solto = arrastar(new Point(icone.x - 30, icone.y + 20));
		assertEquals("Rua Y, 45 Bela Vista", texto(R.id.txtEndereco));
		clicar(R.id.btnFavorito);
		((AlertDialog) dialogo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Cursor c = new DatabaseHelper(activity).getTodosFavoritos();
		c.moveToFirst();
		// Stored coordinates are compared as String.valueOf text of the doubles, so they must
		// match Java's double formatting exactly.
		assertEquals(String.valueOf(solto.latitude), c.getString(c.getColumnIndex(DatabaseHelper.LATITUDE)));
		assertEquals(String.valueOf(solto.longitude), c.getString(c.getColumnIndex(DatabaseHelper.LONGITUDE)));
	}

	@Test
	public void tapShowsInfoWindowAndASecondTapWithin2sBounces() {
		final Marker[] tocado = new Marker[1];
		final MainFragment fragment = (MainFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
		// Passes the fragment's return value on, because the map shows the info window only when
		// the listener returns false.
		mapa.getMap().setOnMarkerClickListener(m -> {
			tocado[0] = m;
			return fragment.onMarkerClick(m);
		});
		tap();
		assertEquals("Minha localização", texto(R.id.title));
		assertEquals("Segure a figura por 2 segundos e arraste!", texto(R.id.snippet));
		LatLng origem = tocado[0].getPosition();

		esperar(2100);
		tap();
		assertEquals(origem.latitude, tocado[0].getPosition().latitude, 1e-9);

		// A rising latitude means the marker moved up the screen.
		tap();
		assertTrue(tocado[0].getPosition().latitude > origem.latitude + 1e-5);
		// Back on its point, give or take the last frame's couple of pixels.
		esperar(3000);
		assertEquals(origem.latitude, tocado[0].getPosition().latitude, 3e-5);
		assertEquals(origem.longitude, tocado[0].getPosition().longitude, 1e-9);
	}
}
