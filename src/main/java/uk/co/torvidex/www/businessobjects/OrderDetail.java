/*
 * Serializable order line holding a product id, name, quantity, price, product group id and a line
 * type code.
 */
package uk.co.torvidex.www.businessobjects;

import java.io.Serializable;

public class OrderDetail implements Serializable {

	private static final long serialVersionUID = 1L;
		
		public int ProductId;
		public String Name;
		public short Quantity;
		public int Price;
		public short ProductGroupId;
		public int LineType;
		
		/**
		 * Leaves every numeric field at zero and Name null.
		 */
		public OrderDetail() { }
		
		/**
		 * The p_value argument is stored as Price.
		 */
		public OrderDetail(int p_productId, String p_name, short p_qty, int p_value, short p_productGroupId, int p_lineType) {
			ProductId = p_productId;
			Name = p_name;
			Quantity = p_qty;
			Price = p_value;
			ProductGroupId = p_productGroupId;
			LineType = p_lineType;
		}
}
