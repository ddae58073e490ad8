/*
 * Plain public fields with no accessors or checks, so callers fill and read them directly.
 */
package com.melmezo.travel.common.share;

/**
 * 第三方平台上的一位好友，对照本站用户
 */
public class SnsUser {

	/**
	 * 与本站用户的关系；列表按声明顺序排列：已关注、未关注、邀请
	 */
	public enum State {
		/**
		 * Ordinals are 0, 1 and 2 in this order, and valueOf needs these exact lowercase names.
		 */
		follow, notfollow, invite
	}

	/** 平台上的用户 id */
	public String id;
	/** 本站用户 id */
	public String uid;
	public String name;
	public String accout;
	public String smallImageUrl;
	public String hostName;
	public String hostImageUrl;
	public State state;
}
