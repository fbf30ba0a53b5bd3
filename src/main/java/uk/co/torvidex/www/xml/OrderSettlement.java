/*
 * Binds a settlement element's type attribute and its settlement lines, held inside a content
 * element, to public fields.
 */
package uk.co.torvidex.www.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "settlement")
public class OrderSettlement {

    @Attribute(name = "type")
    public String Type;


    @ElementList(name = "content")
    public List<LineSettlement> Content;

}
