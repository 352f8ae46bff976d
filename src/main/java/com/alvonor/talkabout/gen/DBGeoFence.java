/*
 * Holds a rectangular fence as a plain Serializable value: the id of the current user, the id of
 * the fence's creator, and the latitude and longitude of its top-left and bottom-right corners.
 * Values are set through the constructor or the setters and are not checked.
 */
package com.alvonor.talkabout.gen;

import java.io.Serializable;

/**
 * Serializable rectangular fence; all four coordinates are integer degrees times 100000, so 31.5
 * degrees is stored as 3150000.
 */
public class DBGeoFence implements Serializable{
	/**
	 * A fixed serialVersionUID keeps objects serialized earlier readable after compatible edits to
	 * the class.
	 */
	private static final long serialVersionUID = 5452331209066272575L;
	
	/**
	 * 当前用户id
	 */
	private Long userId;
	
	/**
	 * fence创建者id
	 */
	private Long creatorId;
	
	/**
	 * 左上点度数的百万分之一
	 */
	private int leftTopLat;
	
	/**
	 * 左上点度数的百万分之一
	 */
	private int LefTopLng;
	
	/**
	 * 右下点度数的百万分之一
	 */
	private int rightBottomLat;
	
	/**
	 * 右下点度数的百万分之一
	 */
	private int rightBottomLng;

	/**
	 * Stores the corners as given, with no check that the top-left corner lies above and left of
	 * the bottom-right one.
	 */
	public DBGeoFence(Long userId, Long creatorId, int leftTopLat,
			int lefTopLng, int rightBottomLat, int rightBottomLng) {
		super();
		this.userId = userId;
		this.creatorId = creatorId;
		this.leftTopLat = leftTopLat;
		// The field LefTopLng differs from the parameter lefTopLng only in case, so the assignment
		// needs no this.
		LefTopLng = lefTopLng;
		this.rightBottomLat = rightBottomLat;
		this.rightBottomLng = rightBottomLng;
	}

	/**
	 * Leaves both ids null and all four coordinates 0.
	 */
	public DBGeoFence() {
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(Long creatorId) {
		this.creatorId = creatorId;
	}

	public int getLeftTopLat() {
		return leftTopLat;
	}

	public void setLeftTopLat(int leftTopLat) {
		this.leftTopLat = leftTopLat;
	}

	public int getLefTopLng() {
		return LefTopLng;
	}

	public void setLefTopLng(int lefTopLng) {
		LefTopLng = lefTopLng;
	}

	public int getRightBottomLat() {
		return rightBottomLat;
	}

	public void setRightBottomLat(int rightBottomLat) {
		this.rightBottomLat = rightBottomLat;
	}

	public int getRightBottomLng() {
		return rightBottomLng;
	}

	public void setRightBottomLng(int rightBottomLng) {
		this.rightBottomLng = rightBottomLng;
	}
}
