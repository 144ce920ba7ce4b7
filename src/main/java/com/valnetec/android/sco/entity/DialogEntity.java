/*
 * Carries a dialog's settings, and the user's choice once the dialog closes. The settings are the
 * option list, title, cancel, multi-choice, buttons and search flags. The choice is kept as
 * indexes into the option list. Result getters first check that resultCode is not
 * Activity.RESULT_CANCELED and throw IllegalStateException otherwise. So the result code must be
 * set before the result is read.
 */
package com.valnetec.android.sco.entity;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 该类记录了 request， result等。
 * 
 */
@SuppressWarnings("serial")
public class DialogEntity implements Serializable{

	/**
	 * Package-private, and set only by the constructors.
	 */
	Context mContext;

	/**
	 * resultCode defaults to 0, which equals Activity.RESULT_CANCELED. Until it is set to another
	 * value, getResult, getFirstPosition and getResultStrList all throw.
	 */
	private int requestCode;
	private int resultCode;

	private List<String> list;
	private boolean isCancel = true; // 默认 true

	private boolean choiceImage = false;

	private boolean isMultiChoice = false; 
	private boolean hasAccept = false; // 是否有确定和取消按钮,默认没有

	/**
	 * Each entry is an index into list, in the order chosen.
	 */
	private List<Integer> result = new ArrayList<Integer>();
	private List<String> resultStrList;
	
	private String title;
	private String resultStr;

	private boolean isSearchKey = false; // 默认没有搜索

	private List<MultipleEntity> multipleEntityList = new ArrayList<MultipleEntity>();

	public DialogEntity(Context context) {
		this.mContext = context;
	}

	public DialogEntity(Context context, List<String> list) {
		this.list = list;
		this.mContext = context;
	}

	public List<String> getResultStrList() {
		checkState();
		// The text list is built once and cached. A later setResult or setList does not rebuild
		// it. For example, list [a, b, c] with result [2, 0] gives [c, a]. An index outside list
		// throws IndexOutOfBoundsException.
		if (this.resultStrList == null) {
			this.resultStrList = new ArrayList<String>();
			for (Integer i : result) {
				resultStrList.add(list.get(i));
			}
		}
		return this.resultStrList;
	}

	public int getFirstPosition() {
		checkState();
		// An empty result throws IndexOutOfBoundsException.
		return this.result.get(0);
	}

	private void checkState() {
		 if (this.resultCode == Activity.RESULT_CANCELED) { throw new
		 IllegalStateException("用户选择了退出,状态不正确"); }
	}

	public Context getContext() {
		return mContext;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public List<Integer> getResult() {
		checkState();
		return result;
	}

	public void setResult(List<Integer> result) {
		this.result = result;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setIsCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	public boolean isChoiceImage() {
		return choiceImage;
	}

	public void setChoiceImage(boolean choiceImage) {
		this.choiceImage = choiceImage;
	}

	public boolean isMultiChoice() {
		return isMultiChoice;
	}

	public void setIsMultiChoice(boolean isMultiChoice) {
		this.isMultiChoice = isMultiChoice;
	}

	public boolean isHasAccept() {
		return hasAccept;
	}

	public void setHasAccept(boolean hasAccept) {
		this.hasAccept = hasAccept;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getResultStr() {
		return resultStr;
	}

	public void setResultStr(String resultStr) {
		this.resultStr = resultStr;
	}

	public boolean isSearchKey() {
		return isSearchKey;
	}

	public void setIsSearchKey(boolean isSearchKey) {
		this.isSearchKey = isSearchKey;
	}

	public List<MultipleEntity> getMultipleEntityList() {
		return multipleEntityList;
	}

	public void setMultipleEntityList(List<MultipleEntity> multipleEntityList) {
		this.multipleEntityList = multipleEntityList;
	}

}
