/*
 * Sets up the launcher screen and its drawer. onCreate loads the saved passenger from the default
 * preferences into public static fields, reads the device id and the server's address, and builds
 * the drawer with a header and four items. On a first start it also opens the map. Drawer taps go
 * through selecionarItem, which swaps the fragment in content_frame, checks the item and closes
 * the drawer. The home button toggles the drawer. The statics belong to the class, not to an
 * instance, so any class can read or change them; the tests do.
 */
package com.quanotix.taxidenicar;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.taxi.custom.CustomActivity;
import com.quanotix.taxi.ui.AccountFragment;
import com.quanotix.taxi.ui.AgendamentosFragment;
import com.quanotix.taxi.ui.FavoritesFragment;
import com.quanotix.taxi.ui.MainFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The launcher: a drawer whose header shows the saved passenger and whose items, from position 1,
 * open the map, the favourites, the scheduled rides and the account screen in content_frame.
 */
public class MainActivity extends CustomActivity {

	/**
	 * These start empty rather than null. codigoUsuario is never loaded in onCreate, so it keeps
	 * whatever value it had earlier in the process, or its empty start.
	 */
	public static String nomeUsuario = "";
	public static String emailUsuario = "";
	public static String telefoneUsuario = "";
	public static String codigoUsuario = "";
	/** This device's id, sent as deviceid with every server call. */
	public static String imei;
	/** The server's base URL without a trailing slash, from res/raw/config.properties. */
	public static String caminhoServidor;

	/**
	 * These are adapter positions 0 to 3. On the list they become positions 1 to 4, because the
	 * header takes position 0, and selecionarItem's cases follow the list positions.
	 */
	private static final String[] ITENS_MENU = { "MAPA", "FAVORITOS", "AGENDAMENTOS", "GERENCIAR CONTA" };
	/**
	 * The list is static so that mudarItemListaSelecionado can work without an instance. It points
	 * at the list of the most recently created activity, and calling that method before any
	 * onCreate throws a NullPointerException.
	 */
	private static ListView listaMenu;
	private DrawerLayout drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		nomeUsuario = prefs.getString("txt_nome_passageiro", "");
		emailUsuario = prefs.getString("txt_email_passageiro", "");
		telefoneUsuario = prefs.getString("txt_telefone_passageiro", "");
		imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// If the config resource cannot be read, onCreate fails with IllegalStateException. If the
		// servidor key is missing, caminhoServidor is null.
		caminhoServidor = lerServidor();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		listaMenu = (ListView) findViewById(R.id.left_drawer);
		// The header is inflated with the list as parent but not attached to it, so its layout
		// parameters suit a list; addHeaderView attaches it.
		View header = getLayoutInflater().inflate(R.layout.left_nav_header, listaMenu, false);
		((TextView) header.findViewById(R.id.txtNome)).setText(nomeUsuario);
		((TextView) header.findViewById(R.id.txtEmail)).setText(emailUsuario);
		// The header is added before setAdapter, which older Android versions require for a list
		// header.
		listaMenu.addHeaderView(header);
		listaMenu.setAdapter(new ArrayAdapter<String>(this, R.layout.left_nav_item, ITENS_MENU));
		listaMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position counts the header, so the first item, MAPA, arrives as 1.
				selecionarItem(position);
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);

		// This runs only on a first start. After a recreate the fragment manager restores the
		// fragment that was shown, and replacing it here would throw that state away.
		if (savedInstanceState == null) {
			selecionarItem(1);
		}
	}

	private String lerServidor() {
		Properties config = new Properties();
		try (InputStream in = getResources().openRawResource(R.raw.config)) {
			config.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("res/raw/config.properties", e);
		}
		// Returns null when the key is absent.
		return config.getProperty("servidor");
	}

	/** Position 0 is the header, which opens nothing. */
	private void selecionarItem(int position) {
		Fragment fragment;
		switch (position) {
		case 1:
			fragment = new MainFragment();
			break;
		case 2:
			fragment = new FavoritesFragment();
			break;
		case 3:
			fragment = new AgendamentosFragment();
			break;
		case 4:
			fragment = new AccountFragment();
			break;
		default:
			// Position 0 or any unknown position leaves the current fragment, the checked item and
			// the drawer as they are.
			return;
		}
		// commit schedules the transaction, so the new fragment is attached on a later pass of the
		// main looper; the tests call idle() to see it.
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		mudarItemListaSelecionado(position);
		drawerLayout.closeDrawer(listaMenu);
	}

	/**
	 * This is public and static so that code other than the drawer can mark an item as checked.
	 * For example, a tapped favourite opens the map and leaves item 1 checked.
	 */
	public static void mudarItemListaSelecionado(int position) {
		listaMenu.setItemChecked(position, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerOpen(listaMenu)) {
				drawerLayout.closeDrawer(listaMenu);
			} else {
				// Passing false opens the drawer without animation.
				drawerLayout.openDrawer(listaMenu, false);
			}
			// Returning true consumes the home tap, so the superclass does not handle it too.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
