package com.quanotix.taxidenicar;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	@Test
	public void job1_startShowsDrawerAndAddressOfFirstFix() {
		ListView menu = view(R.id.left_drawer);
		assertEquals(5, menu.getAdapter().getCount());
		localizar(-23.55, -46.64);
		assertEquals("Rua X, 123 Centro", texto(R.id.txtEndereco));
	}
}
