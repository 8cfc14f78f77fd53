/*
 * Plain holder for three strings, an action, an id and a result, each with a getter and setter;
 * every field starts as null and is never checked.
 */
package com.belnonex.pfu.raku2library.rack2s.bean.xml;

public class ResponseDataMemo {

	private String mAction;
	private String mId;
	private String mResult;
	
	public String getId(){
		return mId;
	}
	
	public void setId(String id){
		mId = id;
	}
	
	public String getResult(){
		return mResult;
	}
	
	public void setResult(String result){
		mResult = result;
	}
	
	public String getAction(){
		return mAction;
	}
	
	public void setAction(String action){
		mAction = action;
	}
}
