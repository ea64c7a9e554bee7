/*
 * Holds one custom field as the new API sends it, with flags kept as strings, and turns it into a
 * CustomField. convertToCustomField maps each raw value onto the CustomField setters, turns Y or
 * true flags into booleans, and marks every converted field to save its input.
 */
package com.ib.xmlshop.data.json;

public class CustomFieldNewApi {
	private String ID = "";
	private String NAME = "";
	private String HEADER = "";
	private String TYPE = "";
	private String PLACEHOLDER = "";
	private String REQUIED = "";
	private String IS_ADDRESS = "";
	private String SORT = "";
	private String CODE = "";
	private String MULTIPLE = "";
	private Integer SIZE = 40;
	private Integer LINES = 1;
	private String VALUE = "";

	public String getName() {
		return NAME;
	}

	public void setName(String NAME) {
		this.NAME = NAME;
	}

	public CustomField convertToCustomField(){
		CustomField customField = new CustomField();
		// the new API swaps the meaning of NAME and HEADER
		customField.setName(HEADER);
		customField.setHeader(NAME);
		customField.setPlaceholder(PLACEHOLDER);
		// Case-sensitive: only "Y" or "true" counts, so "y" gives false.
		customField.setAddress(IS_ADDRESS.equals("Y") || IS_ADDRESS.equals("true"));
		customField.setDef_value(VALUE);
		// A REQUIED value other than exactly "N" or "Y" leaves required at its default of false.
		if (REQUIED.equals("N")){
			customField.setRequired(false);
		}
		if (REQUIED.equals("Y")){
			customField.setRequired(true);
		}
		// SIZE becomes the length limit and LINES becomes size.
		customField.setLength(SIZE);
		customField.setSize(LINES);
		customField.setKeyboard_type(TYPE);
		// A PHONE header keeps "PHONE" as the header, while an EMAIL header instead forces the
		// keyboard type to "EMAIL".
		if (HEADER.equals("PHONE")){
			customField.setHeader("PHONE");
		}
		if (HEADER.equals("EMAIL")){
			customField.setKeyboard_type("EMAIL");
		}
		// SORT must hold a decimal integer; the empty default makes parseInt throw
		// NumberFormatException and the conversion fails.
		customField.setPosition(Integer.parseInt(SORT));
		customField.setLogin_link(CODE);
		customField.setSaveInput(true);
		return customField;
	}



}
