/*
 * Groups an order id with its product list and collection point.
 */
package uk.co.torvidex.www.businessobjects;

import java.util.ArrayList;

public class Commit {
	
	public int orderId;
	public ArrayList<uk.co.torvidex.www.businessobjects.json.Product> products;
	public uk.co.torvidex.www.businessobjects.json.CollectionPoint collectionPoint;

	/**
	 * Both members start non-null, so callers can add products or set collection point fields
	 * straight away.
	 */
	public Commit() {
		products = new ArrayList<uk.co.torvidex.www.businessobjects.json.Product>();
		collectionPoint = new uk.co.torvidex.www.businessobjects.json.CollectionPoint();
	}
}
