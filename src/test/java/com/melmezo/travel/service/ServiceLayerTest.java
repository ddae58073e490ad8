package com.melmezo.travel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.TravelEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The local travel table through TravelProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLayerTest {

	@Test
	public void travelDaoStoresAndReadsTravelsByState() {
		Context context = RuntimeEnvironment.getApplication();
		TravelDAO dao = new TravelDAO(context);
		dao.insert(travel("t1", "推荐", 4));
		dao.insert(travel("local_1", "我的", 1));
		ArrayList<TravelEntity> cached = dao.query(null, "state = ?", new String[] { "4" }, null);
		assertEquals(1, cached.size());
		assertEquals("推荐", cached.get(0).getTitle());
		// a row changed on the phone (state 1, 2 or 3) is not overwritten by a cached copy
		dao.insert(travel("local_1", "服务器的", 4));
		assertEquals("我的", dao.getOne(null, "id = ?", new String[] { "local_1" }).getTitle());
		dao.insert(travel("t3", "删掉的", 3));
		dao.insert(travel("t3", "服务器的", 4));
		assertEquals(3, dao.getOne(null, "id = ?", new String[] { "t3" }).getState());
		dao.delete("id = ?", new String[] { "t1" });
		assertNull(dao.getOne(null, "id = ?", new String[] { "t1" }));
	}

	private static TravelEntity travel(String id, String title, int state) {
		TravelEntity t = new TravelEntity();
		t.setId(id);
		t.setTitle(title);
		t.setState(state);
		return t;
	}
}
