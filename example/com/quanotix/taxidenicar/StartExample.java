/*
 * An example, not a test: starts the app under Robolectric with the dispatch server stand-in
 * running (AppTestBase launches MainActivity through its launcher intent), gives the host's part,
 * a location fix and the geocoder's answer, and writes what the screen shows to target/inicio.png.
 *
 *   mvn -B -ntp test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.quanotix.taxidenicar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

	@Test
	public void mostrarTela() throws Exception {
		localizar(-23.5505, -46.6333);
		View tela = activity.getWindow().getDecorView();
		Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
		tela.draw(new Canvas(imagem));
		try (OutputStream out = new FileOutputStream("target/inicio.png")) {
			imagem.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Endereço: " + texto(R.id.txtEndereco) + "; tela em target/inicio.png");
	}
}
