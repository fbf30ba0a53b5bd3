/*
 * Product group made of an id, a name and its list of products.
 */
package uk.co.torvidex.www.businessobjects;

import java.util.ArrayList;

public class Layout {
	
	public short productGroupId;
	public String name;
	public ArrayList<Product> product;
}
