/*
 * Ordering section of a reply, listing outlets and collection points from the businessobjects
 * package alongside a database version number.
 */
package uk.co.torvidex.www.comms;

import java.util.ArrayList;

import uk.co.torvidex.www.businessobjects.CollectionPoint;
import uk.co.torvidex.www.businessobjects.Outlet;

public class ResponseOrdering {
    public int dbVersion;
    public ArrayList<Outlet> outlet;
    public ArrayList<CollectionPoint> collectionPoint;
}
