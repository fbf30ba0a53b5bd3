package uk.co.torvidex.www.businessobjects;

public class CollectionPoint {
	
	public short collectionPointId;
	public String name;
	public short outletId;
}
