/*
 * Holds what a network scan learned about one remote host: name, IP and MAC address text, two port
 * numbers, a password-required flag, status, host type, raw inquiry bytes and the time the scan
 * feedback arrived. The setters and getters store and return references as given, so a caller that
 * keeps the inquiry array or the Date shares it with this object. getCopy is the way to get a
 * detached duplicate.
 */
package com.belnonex.pfu.raku2library.rack2s.net;

import java.util.Date;

public class HostInfo {

	private String m_strHostName;				//Host name
	private String m_IPAddress;				//IP address
	private String m_strMacAddress;			//MAC address
	private int m_nPort1;
	private int m_nPort2;
	private boolean m_bNeedPassword;			//password required
	private int m_nStatus;
	private byte[] m_InquiryData;
	private Date m_timeFeedback;		//The time of receive scan feedback
	private int m_nHostType;
	

	public void setHostName(String strHostName){
		m_strHostName = strHostName;
	}

	public String getHostName(){
		return m_strHostName;
	}
	
	public void setIPAddress(String strIPAddress){
		m_IPAddress = strIPAddress;
	}
	
	public String getIPAddress(){
		return m_IPAddress;
	}

	public void setMacAddress(String strMacAddress){
		m_strMacAddress = strMacAddress;
	}
	
	public String getMacAddress(){
		return m_strMacAddress;
	}

	public void setPort1(int nPort1){
		m_nPort1 = nPort1;
	}
	
	public int getPort1(){
		return m_nPort1;
	}

	public void setPort2(int nPort2){
		m_nPort2 = nPort2;
	}
	
	public int getPort2(){
		return m_nPort2;
	}

	public void setNeedPassword(boolean bNeedPassword){
		m_bNeedPassword = bNeedPassword;
	}
	
	public boolean getNeedPassword(){
		return m_bNeedPassword;
	}

	public void setStatus(int nStatus){
		m_nStatus = nStatus;
	}
	
	public int getStatus(){
		return m_nStatus;
	}

	/**
	 * Keeps the caller's array itself, not a copy, so later writes to that array show through
	 * getInquiryData.
	 */
	public void setInquiryData(byte[] InquiryData){
		m_InquiryData = InquiryData;
	}
	
	public byte[] getInquiryData(){
		return m_InquiryData;
	}
	
	public void setHostType(int nHostType){
		m_nHostType = nHostType;
	}
	
	public int getHostType(){
		return m_nHostType;
	}

	public Date getTimeFeedback() {
		return m_timeFeedback;
	}
	
	public void setTimeFeedback(Date m_timeFeedback){
		this.m_timeFeedback = m_timeFeedback;
	}

	/**
	 * Builds a new HostInfo in which the inquiry array and the feedback Date are new objects, so
	 * changing them on the copy leaves this one alone. Null references stay null on the copy,
	 * because each is copied only when set. The primitive fields are copied by value.
	 */
	public HostInfo getCopy(){
		HostInfo obj = new HostInfo();
		if(m_strHostName != null){
			obj.setHostName(new String(m_strHostName));
		}
		obj.setHostType(m_nHostType);
		if(m_IPAddress != null){
			obj.setIPAddress(new String(m_IPAddress));
		}
		if(m_strMacAddress != null){
			obj.setMacAddress(new String(m_strMacAddress));
		}
		obj.setNeedPassword(m_bNeedPassword);
		obj.setPort1(m_nPort1);
		obj.setPort2(m_nPort2);
		obj.setStatus(m_nStatus);
		if(m_InquiryData != null){
			obj.setInquiryData(m_InquiryData.clone());
		}
		if(m_timeFeedback != null){
			obj.setTimeFeedback(new Date(m_timeFeedback.getTime()));
		}
		return obj;
	}
}
