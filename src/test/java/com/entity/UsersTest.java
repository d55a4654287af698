package com.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {

	static <T> T roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		T copy = creator.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@Test
	public void gsonNamesAndParcelRoundTrip() {
		String json = "{\"id\":7,\"username\":\"u7\",\"nickname\":\"小七\",\"headpic\":\"h/7.jpg\",\"sex\":true,"
				+ "\"rq\":12,\"ticket\":\"t1\",\"auth_ticket\":\"a1\",\"isvip\":true,\"medallist\":\"1,3\"}";
		Users parsed = new Gson().fromJson(json, Users.class);
		for (Users user : new Users[] { parsed, roundTrip(parsed, Users.CREATOR) }) {
			assertEquals(7, user.getId());
			assertEquals("u7", user.getUserName());
			assertEquals("小七", user.getNickName());
			assertEquals("h/7.jpg", user.getHeadpic());
			assertTrue(user.getSex());
			assertEquals(12, user.getRq());
			assertEquals("t1", user.getTicket());
			assertEquals("a1", user.getAuth_ticket());
			assertTrue(user.isVip());
			assertEquals("1,3", user.getMedalList());
		}
	}

	@Test
	public void musicAlbumRoundTripAndCommentRows() {
		MusicAlbum album = new MusicAlbum();
		album.setId(3);
		album.setOwnerId(7);
		album.setAlbumName("专辑");
		album.setAlbumCover("c.jpg");
		MusicAlbum copy = roundTrip(album, MusicAlbum.CREATOR);
		assertEquals(3, copy.getId());
		assertEquals(7, copy.getOwnerId());
		assertEquals("专辑", copy.getAlbumName());

		String rows = "[{\"id\":1,\"userid\":7,\"nickname\":\"n\",\"headpic\":\"h.jpg\",\"content\":\"好听\","
				+ "\"publishtime\":\"2014-01-01\",\"isvip\":1,\"is_praised\":0,\"zancounts\":2,\"counts\":1}]";
		List<MusicComments> list = new Gson().fromJson(rows,
				new TypeToken<List<MusicComments>>() {}.getType());
		assertEquals(1, list.size());
	}
}
