package com.norteren.module.start;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.norteren.AppTestBase;
import com.renrodex.client.R;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void homeTabShowsTheServersCategories() throws Exception {
		FragmentActivity_Main main = mainScreen();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		idleUntil(() -> grid.getAdapter().getCount() == 3);
		assertEquals(3, grid.getAdapter().getCount());
	}
}
