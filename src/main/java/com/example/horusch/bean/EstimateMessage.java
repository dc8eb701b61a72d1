/*
 * Holds one review entry as strings: its id, score, time, content, follow-up content, the
 * reviewer's name and avatar address. There is no no-argument constructor, so each instance starts
 * from six given values.
 */
package com.example.horusch.bean;

public class EstimateMessage {
	private String pjId;//评价id
	private String point;//评分
	private String estimateTime;//评论时间
	private String pjnr;//评论内容
	private String pjnr2;//追加评论内容
	private String userName;//用户名
	private String imgUrl;//用户头像
	
	/**
	 * pjnr2 is not a parameter, so the follow-up content stays null until setPjnr2 is called. All
	 * six parameters are String, so their order is not checked by the compiler.
	 */
	public EstimateMessage(String pjId,String point, String estimateTime,
			String pjnr, String userName, String imgUrl) {
		super();
		this.pjId = pjId;
		this.point=point;
		this.estimateTime = estimateTime;
		this.pjnr = pjnr;
		this.userName = userName;
		this.imgUrl = imgUrl;
	}
	
	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}


	public String getEstimateTime() {
		return estimateTime;
	}
	public void setEstimateTime(String estimateTime) {
		this.estimateTime = estimateTime;
	}

	public final String getPjnr() {
		return pjnr;
	}

	public final void setPjnr(String pjnr) {
		this.pjnr = pjnr;
	}

	public final String getPjId() {
		return pjId;
	}

	public final void setPjId(String pjId) {
		this.pjId = pjId;
	}

	public final String getUserName() {
		return userName;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final String getImgUrl() {
		return imgUrl;
	}

	public final void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public final String getPjnr2() {
		return pjnr2;
	}

	public final void setPjnr2(String pjnr2) {
		this.pjnr2 = pjnr2;
	}
	
}
