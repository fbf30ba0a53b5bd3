/*
 * Product with id, name, description, value and a thumbnail held as a string.
 */
package uk.co.torvidex.www.businessobjects;

public class Product {

	public int productId;
	public String name;
	public String description;
	public int value;
	public String thumbnailJpeg;
}
