/*
 * Plain data holder pairing a product name with an int identifier.
 */
package uk.co.torvidex.www.businessobjects.json;

public class Product {
    public String name;
    public int productId;
}
