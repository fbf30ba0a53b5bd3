/*
 * Serializable record of a collection point's id and name, with its outlet id.
 */
package uk.co.torvidex.www.businessobjects;

import java.io.Serializable;

public class CollectionPoint implements Serializable {
	
	public short collectionPointId;
	public String name;
	public short outletId;
}
