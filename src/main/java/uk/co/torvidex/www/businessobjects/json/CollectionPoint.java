/*
 * Plain data holder pairing a short numeric id with a display name.
 */
package uk.co.torvidex.www.businessobjects.json;

public class CollectionPoint {
    // Members
    public short id;
    public String name;
}
