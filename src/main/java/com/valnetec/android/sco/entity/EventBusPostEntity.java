package com.valnetec.android.sco.entity;

/**
 * Carries only the class name to notify, with no other payload.
 */
public class EventBusPostEntity {
	private String fromActivity;	//得到通知的类名

	/**
	 * @return the fromActivity
	 */
	public String getFromActivity() {
		return fromActivity;
	}

	/**
	 * @param fromActivity the fromActivity to set
	 */
	public void setFromActivity(String fromActivity) {
		this.fromActivity = fromActivity;
	}
	
	
}
