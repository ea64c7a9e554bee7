/*
 * Serializable holder of image strings together with the xmlId and fId strings.
 */
package com.ib.xmlshop.data.json;

import java.io.Serializable;
import java.util.List;

public class FeatureImages implements Serializable{
	
	public String xmlId;
	public String fId;
	public List<String> images;

}
