/*
 * Binds the attributes of one order line XML element to public fields through Simple XML
 * annotations.
 */
package uk.co.torvidex.www.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "line")
public class Line {

    @Attribute(name = "id")
    public short Id;

    @Attribute(name = "productId")
    public int ProductId;

    /**
     * Optional attributes that are absent leave their field at the Java default, zero for numbers
     * and null for strings.
     */
    @Attribute(name = "productGroupId", required = false)
    public short ProductGroupId;

    @Attribute(name = "productIdExt", required = false)
    public String ProductIdExt;

    @Attribute(name = "value")
    public int Value;

    @Attribute(name = "qty")
    public short Quantity;

    @Attribute(name = "voucherId", required = false)
    public int VoucherId;

    @Attribute(name = "voucherName", required = false)
    public String VoucherName;
}
