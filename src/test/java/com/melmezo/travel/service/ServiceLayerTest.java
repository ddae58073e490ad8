/*
 * Runs TravelDAO and RecordDAO under Robolectric on the test application's context, then checks
 * what insert, query, getOne and delete leave behind. The helpers travel and record fill only the
 * fields that these checks read.
 */
package com.melmezo.travel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.melmezo.travel.service.dao.RecordDAO;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The local travel and record tables through TravelProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLayerTest {

	@Test
	public void travelDaoStoresAndReadsTravelsByState() {
		Context context = RuntimeEnvironment.getApplication();
		TravelDAO dao = new TravelDAO(context);
		dao.insert(travel("t1", "推荐", 4));
		dao.insert(travel("local_1", "我的", 1));
		// Only t1 was stored with state 4, so the state filter returns exactly one row, and its
		// title is "推荐".
		ArrayList<TravelEntity> cached = dao.query(null, "state = ?", new String[] { "4" }, null);
		assertEquals(1, cached.size());
		assertEquals("推荐", cached.get(0).getTitle());
		// a row changed on the phone (state 1, 2 or 3) is not overwritten by a cached copy
		dao.insert(travel("local_1", "服务器的", 4));
		// local_1 was stored with state 1, so the later state-4 copy leaves its title as "我的".
		assertEquals("我的", dao.getOne(null, "id = ?", new String[] { "local_1" }).getTitle());
		dao.insert(travel("t3", "删掉的", 3));
		dao.insert(travel("t3", "服务器的", 4));
		// The same rule holds for state 3: the cached copy does not bring t3 back to state 4.
		assertEquals(3, dao.getOne(null, "id = ?", new String[] { "t3" }).getState());
		dao.delete("id = ?", new String[] { "t1" });
		// getOne gives null when no row matches, which shows the delete removed t1.
		assertNull(dao.getOne(null, "id = ?", new String[] { "t1" }));
	}

	@Test
	public void recordDaoLeavesADeletedRecordDeletedWhenRowsMoveOverIt() {
		RecordDAO dao = new RecordDAO(RuntimeEnvironment.getApplication());
		dao.insert(record("d1", "day", 1, 0));
		RecordEntity evening = record("r1", "text", 2, 20);
		dao.insert(evening);
		// a record from the server is only marked deleted (state 3) until the next sync
		dao.delete(evening);
		RecordEntity morning = record(null, "text", 0, 8);
		// morning has no id, so insertRecord must set one on this same object, since the next line
		// reads morning.getId().
		dao.insertRecord(morning);
		// The 08:00 text falls between the day row (row 1) and the 20:00 evening record, so it is
		// given row 2.
		assertEquals(2, dao.getOne(null, "id = ?", new String[] { morning.getId() }).getRow());
		assertEquals(3, dao.getOne(null, "id = ?", new String[] { "r1" }).getState());
	}

	/** A record of travel t9 on 2024-05-02 at the hour, synced (state 0). */
	private static RecordEntity record(String id, String type, int row, int hour) {
		RecordEntity r = new RecordEntity();
		r.setId(id);
		r.setTravelId("t9");
		r.setUserId("u9");
		r.setType(type);
		r.setDay("2024-05-02");
		// Time is the day's start in seconds plus the hour, so hour 8 adds 28800 and hour 20 adds
		// 72000.
		r.setTime("" + (StringUtils.convertYYMMDDtoSeconds("2024-05-02") + hour * 3600));
		r.setRow(row);
		return r;
	}

	private static TravelEntity travel(String id, String title, int state) {
		TravelEntity t = new TravelEntity();
		t.setId(id);
		t.setTitle(title);
		t.setState(state);
		return t;
	}
}
