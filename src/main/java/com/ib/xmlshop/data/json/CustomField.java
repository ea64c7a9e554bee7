/*
 * Describes one configurable form field and ties it to a CustomFieldViewHolder that renders, reads
 * and checks it. inflate must run first: it creates the holder and adds its view to the parent.
 * Before that, save, clear, populate and the JSON methods do nothing, and checkField reports
 * success. After inflation these calls go to the holder, which stores input in SharedPreferences
 * or a Bundle, restores it, checks it and writes it into a Gson JsonObject.
 */
package com.ib.xmlshop.data.json;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.ib.xmlshop.data.model.customfields.CustomFieldViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CustomField {
	
	private String name = "";
	private String header = "";
	private String def_value = "";
	/**
	 * Default keyboard type; getPrefId includes it, so changing it changes the stored preference
	 * key.
	 */
	private String keyboard_type = "text";
	private String placeholder = "";
	/**
	 * Line count, filled from LINES by CustomFieldNewApi; length below receives SIZE.
	 */
	private int size = 1;
	private int length = 50;
	private int position = 0;
	boolean required = false;
	private  boolean saveInput = false;
	private String login_link = "";
	private boolean isAddress = false;
	private List<String> radioValues = new ArrayList<>();
	private boolean checked = false;
	/**
	 * Changed only by updateVisibility; while false, checkField passes even for a required field.
	 */
	private boolean visible = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getDef_value() {
		return def_value;
	}

	public void setDef_value(String def_value) {
		this.def_value = def_value;
	}

	public String getKeyboard_type() {
		return keyboard_type;
	}

	public void setKeyboard_type(String keyboard_type) {
		this.keyboard_type = keyboard_type;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getLogin_link() {
		return login_link;
	}

	public void setLogin_link(String login_link) {
		this.login_link = login_link;
	}

	/**
	 * Entered value; while it is empty or null, getValue returns def_value instead.
	 */
	String value = "";

	public boolean isSaveInput() {
		return saveInput;
	}

	public void setSaveInput(boolean saveInput) {
		this.saveInput = saveInput;
	}

	public String getErrorMessage() {
   	return "Не все обязательные поля заполнены. Введите "+getPlaceholder();
	}

	public String getIncorrectEmailMessage(){
   	return "Проверьте правильность ввода email";
	}

	public String getIncorrectPhoneMessage(){
   	return "Проверьте правильность ввода телефона";
	}

	/**
	 * value must not be null, because equals is called on it.
	 */
	public void setValue(String value) {
		// a bare phone prefix counts as no input
   	if(value.equals("+7(")) {
   		this.value = "";
	}else {
			this.value = value;
		}

	}

	public String getValue() {
   	if(TextUtils.isEmpty(value)) {
			return def_value;
	}else {
			return value;
		}
	}

	private CustomFieldViewHolder viewHolder;

	public boolean isAddress() {
		return isAddress;
	}

	public void setAddress(boolean address) {
		isAddress = address;
	}

	/**
	 * Writes input only when saveInput is set and the field has been inflated; otherwise nothing
	 * is written.
	 */
	public void save(SharedPreferences.Editor editor) {
		if(!isSaveInput()){
			return;
		}
		if(viewHolder == null){
			return;
		}
		viewHolder.save(editor);
	}

	/**
	 * Writes to the editor under the field name, ignoring saveInput and the view holder; through
	 * getValue, an empty input stores def_value.
	 */
	public void saveLoginField(SharedPreferences.Editor editor) {
		editor.putString(getName(), getValue());
	}

	/**
	 * Unlike the SharedPreferences overload, this ignores saveInput and needs only an inflated
	 * field.
	 */
	public void save(Bundle editor) {
		if(viewHolder == null){
			return;
		}
		viewHolder.save(editor);
	}

	public void clear(){
		if(viewHolder == null){
			return;
		}
		viewHolder.clear();
	}

	/**
	 * Joins keyboard type and name, e.g. keyboard_type "EMAIL" and name "mail" give
	 * "FIELD_EMAIL_mail".
	 */
	public String getPrefId(){
		return "FIELD_" + keyboard_type + "_" + getName();
	}

	public void addValueToJson(JsonObject jo) {
		if(viewHolder == null){
			return;
		}
		viewHolder.addValueToOrderJson(jo);
	}

	public void addValueToLoginJson(JsonObject jo) {
		if(viewHolder == null){
			return;
		}
		viewHolder.addValueToLoginEditJson(jo);
	}



	/**
	 * The view holder checks only a field that is both required and visible; an uninflated field
	 * passes.
	 */
	public boolean checkField() {
		if(isRequired() && visible){
			if(viewHolder == null){
				return true;
			}else {
				return viewHolder.checkField();
			}
		}else {
			return true;
		}
	}

	/**
	 * Each call creates a new holder and appends its view to root, so a second call replaces
	 * viewHolder and adds a second view.
	 */
	public void inflate(LayoutInflater inflater, ViewGroup root) {
		viewHolder = CustomFieldViewHolder.newInstance(this);
		View view = viewHolder.inflate(inflater,root);
		root.addView(view);
	}

	public void populate(SharedPreferences.Editor editor) {
		if(viewHolder == null){
			return;
		}
		viewHolder.populate(editor);
	}

	public void populate(Bundle editor) {
		if(viewHolder == null){
			return;
		}
		viewHolder.populate(editor);
	}

	/**
	 * Needs inflate first, since viewHolder is used without a null check; the field is hidden only
	 * when it is an address field and delivery needs no address.
	 */
	public void updateVisibility(boolean deliveryNeedAddress) {
     if(isAddress && !deliveryNeedAddress){

	   viewHolder.setVisibility(false);
	   visible = false;
	 }else {
	   viewHolder.setVisibility(true);
	   visible = true;
	 }
	}


	/**
	 * Copies configuration only: the copy has no view holder, an empty value, checked false,
	 * visible true and an empty radioValues list, so it must be inflated again.
	 */
	public CustomField copy() {
		CustomField copy = new CustomField();
		copy.name = name;
		copy.header = header;
		copy.def_value = def_value;
		copy.keyboard_type = keyboard_type;
		copy.placeholder = placeholder;
		copy.size = size;
		copy.length = length;
		copy.position = position;
		copy.required = required;
		copy.saveInput = saveInput;
		copy.login_link = login_link;
		copy.isAddress = isAddress;
		return copy;
	}
}
