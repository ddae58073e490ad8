package com.melmezo.travel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.melmezo.travel.Tests;
import com.melmezo.travel.service.dao.TravelDAO;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.exception.ServiceException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The service layer as the screens call it, against the backend replacement, and the local
 * travel table through TravelProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLayerTest {

	private final TravelService service = new TravelService();

	@Before
	public void setUp() {
		Tests.server();
	}

	@Test
	public void registerThenLoginReturnsTheSession() {
		String email = Tests.newEmail();
		LoginEntity registered = service.invokeRegister(email, "Ann", "secret1");
		LoginEntity login = service.invokeLogin(email, "secret1");
		assertEquals(registered.getUser().getId(), login.getUser().getId());
		assertEquals("Ann", login.getUser().getName());
		assertFalse(login.getSessionId().isEmpty());
	}

	@Test
	public void aFailureBecomesServiceExceptionWithTheServersMessage() {
		String email = Tests.newEmail();
		service.invokeRegister(email, "Ann", "secret1");
		try {
			service.invokeLogin(email, "wrong-password");
			fail("a wrong password logged in");
		} catch (ServiceException e) {
			assertEquals("邮箱或密码错误", e.getMessage());
		}
		try {
			service.invokeRegister(email, "Bob", "secret2");
			fail("an email was registered twice");
		} catch (ServiceException e) {
			assertEquals("email exist", e.getMessage());
		}
	}

	@Test
	public void travelsComeBackParsedPageByPage() {
		String session = service.invokeRegister(Tests.newEmail(), "Ann", "secret1").getSessionId();
		for (int i = 0; i < 12; i++) {
			service.invokeAddTravel(session, "游记" + i, "Pixel;Android15", "2");
		}
		service.invokeAddTravel(session, "私密", "Pixel;Android15", "1");
		ArrayList<TravelEntity> page1 = service.invokeTravels(10, 1);
		ArrayList<TravelEntity> page2 = service.invokeTravels(10, 2);
		assertEquals(10, page1.size());
		assertEquals("游记11", page1.get(0).getTitle());
		assertEquals("Ann", page1.get(0).getUserName());
		assertEquals("游记1", page2.get(0).getTitle());
		assertEquals("游记0", page2.get(1).getTitle());
	}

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
