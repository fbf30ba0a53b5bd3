/*
 * Binds an order element's attributes and its list of lines, held inside a content element, to
 * public fields.
 */
package uk.co.torvidex.www.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "order")
public class Order {

    @Attribute(name = "type")
    public String Type;

    @Attribute(name = "sessionId")
    public int SessionId;

    @ElementList(name = "content")
    public List<Line> Content;

}
