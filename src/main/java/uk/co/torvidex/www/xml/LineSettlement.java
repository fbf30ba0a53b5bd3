/*
 * Binds the attributes of one settlement line element to public fields through Simple XML
 * annotations.
 */
package uk.co.torvidex.www.xml;

import org.simpleframework.xml.Attribute;

public class LineSettlement {

    @Attribute(name = "id")
    public short Id;

    @Attribute(name = "value")
    public int Value;

    /**
     * Numeric ids here are shorts, so an attribute value outside -32768 to 32767 cannot be held.
     */
    @Attribute(name = "settlementId")
    public short SettlementId;

    @Attribute(name = "voucherId", required = false)
    public short VoucherId;

    @Attribute(name = "voucherName", required = false)
    public String VoucherName;

    @Attribute(name = "accountId", required = false)
    public short AccountId;

    @Attribute(name = "accountName", required = false)
    public String AccountName;
}
