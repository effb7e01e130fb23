/*
 * Immutable-looking but fully public record of one share entry, with all five values set together
 * by its constructor.
 */
package com.seltetec.nfmedia.models;

public class ShareEntity {
	public String signal_no;
	public String program;
	public String pic1;
	public String url1;
	public String offset;

	public ShareEntity(String signal_no, String program, String pic1,
			String url1, String offset) {
		this.signal_no = signal_no;
		this.program = program;
		this.pic1 = pic1;
		this.url1 = url1;
		this.offset = offset;
	}

}
