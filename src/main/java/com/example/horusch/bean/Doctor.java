/*
 * Holds the data for one doctor as mutable strings, together with a user's first and follow-up
 * review of that doctor. The twelve-argument constructor fills the profile fields and the two
 * counts. The link, time, point, review-content, review-id and commentEnd fields stay null until
 * their setters are called. The list adapter in this document reads the name, id, both times, both
 * points and commentEnd.
 */
package com.example.horusch.bean;

public class Doctor {
 	
	/**
	 * The adapter appends this id to the score address and also passes it as an extra, so it
	 * should be set before rows are drawn.
	 */
	private String docId;
	private String docName;
	private String docOffice;
	private String docTitle;
	private String docHospital;
	private String docImagePath;
	private String docPoint;
	private String docEstimateNum;
	private String docGood;
	private String docDetail;
	private String docLink;
	/**
	 * time1 and point1 belong to the first review, and time2 and point2 to the follow-up review.
	 * The adapter treats a null or empty point2 as "no follow-up yet".
	 */
	private String time1;
	private String time2;
	private String point1;
	private String point2;
	private String docLink2;
	private String pjnr1;//评价内容
	private String pjnr2;//评价内容
	private String pjid1;//评价id
	private String pjid2;//追加评价id
	/**
	 * The adapter compares this to "1" and calls equals on it directly, so it must be non-null
	 * whenever point2 is empty.
	 */
	private String commentEnd; //是否评完
	/**
	 * Getters and setters marked final cannot be overridden in a subclass, unlike the plain ones
	 * further down.
	 */
	public final String getCommentEnd() {
		return commentEnd;
	}
	public final void setCommentEnd(String commentEnd) {
		this.commentEnd = commentEnd;
	}
	/**
	 * Both counts are kept as strings and are never parsed here. A value such as "12" stays text
	 * until a caller converts it.
	 */
	private String goodAssessCount; // 患者说
	private String badAssessCount;
	public final String getGoodAssessCount() {
		return goodAssessCount;
	}
	public final void setGoodAssessCount(String goodAssessCount) {
		this.goodAssessCount = goodAssessCount;
	}
	public final String getBadAssessCount() {
		return badAssessCount;
	}
	public final void setBadAssessCount(String badAssessCount) {
		this.badAssessCount = badAssessCount;
	}
	/**
	 * Leaves every field null, so a caller using this constructor must set the needed fields
	 * through the setters.
	 */
	public Doctor() {
		super();
	}
	/**
	 * Sets the first ten doctor fields plus the two counts, in this parameter order. Because all
	 * twelve parameters are String, swapped arguments still compile.
	 */
	public Doctor(String docId, String docName, String docOffice, String docTitle,
			String docHospital, String docImagePath, String docPoint,
			String docEstimateNum, String docGood, String docDetail, String goodAssessCount, String badAssessCount) {
		super();
		this.docId = docId;
		this.docName = docName;
		this.docOffice = docOffice;
		this.docTitle = docTitle;
		this.docHospital = docHospital;
		this.docImagePath = docImagePath;
		this.docPoint = docPoint;
		this.docEstimateNum = docEstimateNum;
		this.docGood = docGood;
		this.docDetail = docDetail;
		this.goodAssessCount = goodAssessCount;
		this.badAssessCount = badAssessCount;
	
	}
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
	public String getDocName() {
		return docName;
	}
	public void setDocName(String docName) {
		this.docName = docName;
	}
	public String getDocOffice() {
		return docOffice;
	}
	public void setDocOffice(String docOffice) {
		this.docOffice = docOffice;
	}
	public String getDocTitle() {
		return docTitle;
	}
	public void setDocTitle(String docTitle) {
		this.docTitle = docTitle;
	}
	public String getDocHospital() {
		return docHospital;
	}
	public void setDocHospital(String docHospital) {
		this.docHospital = docHospital;
	}
	public String getDocImagePath() {
		return docImagePath;
	}
	public void setDocImagePath(String docImagePath) {
		this.docImagePath = docImagePath;
	}
	public String getDocPoint() {
		return docPoint;
	}
	public void setDocPoint(String docPoint) {
		this.docPoint = docPoint;
	}
	public String getDocEstimateNum() {
		return docEstimateNum;
	}
	public void setDocEstimateNum(String docEstimateNum) {
		this.docEstimateNum = docEstimateNum;
	}
	public String getDocGood() {
		return docGood;
	}
	public void setDocGood(String docGood) {
		this.docGood = docGood;
	}
	public String getDocDetail() {
		return docDetail;
	}
	public void setDocDetail(String docDetail) {
		this.docDetail = docDetail;
	}
	
	/**
	 * docLink and docLink2 are not set by either constructor, so they are null until their setters
	 * run.
	 */
	public String getDocLink() {
		return docLink;
	}
	public void setDocLink(String docLink) {
		this.docLink = docLink;
	}
	public String getTime1() {
		return time1;
	}
	public void setTime1(String time1) {
		this.time1 = time1;
	}
	public String getTime2() {
		return time2;
	}
	public void setTime2(String time2) {
		this.time2 = time2;
	}
	public String getPoint1() {
		return point1;
	}
	public void setPoint1(String point1) {
		this.point1 = point1;
	}
	public String getPoint2() {
		return point2;
	}
	public void setPoint2(String point2) {
		this.point2 = point2;
	}
	public String getDocLink2() {
		return docLink2;
	}
	public void setDocLink2(String docLink2) {
		this.docLink2 = docLink2;
	}
	public final String getPjnr1() {
		return pjnr1;
	}
	public final void setPjnr1(String pjnr1) {
		this.pjnr1 = pjnr1;
	}
	public final String getPjnr2() {
		return pjnr2;
	}
	public final void setPjnr2(String pjnr2) {
		this.pjnr2 = pjnr2;
	}
	public final String getPjid1() {
		return pjid1;
	}
	public final void setPjid1(String pjid1) {
		this.pjid1 = pjid1;
	}
	public final String getPjid2() {
		return pjid2;
	}
	public final void setPjid2(String pjid2) {
		this.pjid2 = pjid2;
	}
	
	
}
