/*
 * Holds one result returned by Adna.match: a numeric and a string DNA id, a skew and a score.
 */
package com.seltetec.vobilesyncapi.utilities.avprocessor;

public class MATCH_INFO {
	
	private int dnaId;

	private double skew;
	private float score;
	private String dnaStrId;
	public MATCH_INFO(){
		// A new instance holds -1 for the numeric fields and an empty id until the setters are
		// called.
		dnaId = -1;
		skew = -1;
		score = -1;
		dnaStrId = "";
	}
	public int getDnaID() {
		return dnaId;
	}	
	public void setDnaID(int id) {
		dnaId = id;
	}	
	public double getSkew() {
		return skew;
	}
	public void setSkew(double skew) {
		this.skew = skew;
	}
	public void setScore(float score) {
		this.score = score;
	}
	public void setDnaStrID(String id) {
		this.dnaStrId = id;
	}
	public float getScore() {
		return score;
	}
	public String getDnaStrID() {
		return dnaStrId;
	}	
	@Override
	public String toString()
	{
	    // The score and the string id are not included in the text.
	    return "dnaID: " + this.dnaId + " skew: " + this.skew;
	}
}
