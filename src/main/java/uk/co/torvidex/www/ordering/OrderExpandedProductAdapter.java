/*
 * Feeds an ExpandableListView with the menu of one ordering session. Groups are the session's
 * layouts, and children are each layout's products. The constructor picks the session: it maps the
 * collection point to its outlet, then takes that outlet's first session whose time window
 * contains the current time. Each row shows a product's name, description, price and thumbnail.
 * Each row's add button writes into the basket list held by the shared OrderDetailAdapter and asks
 * it to redraw. When no session matches, session stays null and the adapter reports no groups at
 * all.
 */
package uk.co.torvidex.www.ordering;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.format.Time;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import uk.co.torvidex.www.R;
import uk.co.torvidex.www.businessobjects.CollectionPoint;
import uk.co.torvidex.www.businessobjects.Layout;
import uk.co.torvidex.www.businessobjects.LineType;
import uk.co.torvidex.www.businessobjects.OrderDetail;
import uk.co.torvidex.www.businessobjects.Outlet;
import uk.co.torvidex.www.businessobjects.Product;
import uk.co.torvidex.www.businessobjects.Session;
import uk.co.torvidex.www.comms.ResponseOrdering;
import uk.co.torvidex.www.misc.Singleton;

public class OrderExpandedProductAdapter extends BaseExpandableListAdapter { 
  
	@Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the Product at childPosition within the group's layout, or null only when the
        // constructor found no session.
        return this.session != null ? this.session.layout.get(groupPosition).product.get(childPosition) :  null;
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions within the group, so they identify a slot rather than a
        // particular product.
        return childPosition; 
    }
  
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
    	
    	// Product
    	final Product product = (Product) getChild(groupPosition, childPosition);
  
        LayoutInflater inflater = context.getLayoutInflater();
  
        // A view is inflated only when no recycled row is given. A recycled row keeps its views,
        // and everything below overwrites their contents and the click listener.
        if (convertView == null) convertView = inflater.inflate(R.layout.orderproduct_cell, null);

        TextView name = (TextView) convertView.findViewById(R.id.txtOrderProductName);
        TextView description = (TextView) convertView.findViewById(R.id.txtOrderProductDescription);
        TextView price = (TextView) convertView.findViewById(R.id.txtOrderProductPrice);
        ImageView img = (ImageView) convertView.findViewById(R.id.imgOrderProductJpeg);
        final Button addButton = (Button) convertView.findViewById(R.id.btnAddOrderProduct);
        
        // Keeping the row's widgets unfocusable, above all the Button, lets a tap on the row
        // itself reach the list's child-click listener instead of being taken by the button.
        name.setFocusable(false);
        price.setFocusable(false);
        description.setFocusable(false);
        img.setFocusable(false);
        addButton.setFocusable(false);
        
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		        // find group
		       short ProductGroupId = session.layout.get(groupPosition).productGroupId;
		       boolean found = false;
		       
		       // This is the OrderDetailAdapter's own data list, so edits made here appear in the
		       // basket view once it is notified.
		       final ArrayList<OrderDetail> data = orderDetailAdapter.data;
		       
		       // Basket lines are matched by productId only. Tapping add twice on the same product
		       // gives one line with Quantity 2, not two lines.
		       for (OrderDetail order : data) {
		    	   if (order.ProductId == product.productId) {
		    		   order.Quantity++;
		    		   found = true;
		    		   break;
		    	   }
		       }
		       
		       if (!found) {
		    	   // A new line starts at quantity 1, with the product's unit value and the group
		    	   // id of the layout the product was shown under.
		    	   OrderDetail order = new OrderDetail(product.productId, product.name, (short)1, product.value, ProductGroupId, LineType.PRODUCT);
		    	   orderDetailAdapter.data.add(order);
		       }
		       
		       orderDetailAdapter.notifyDataSetChanged();
            }
        });
        
        name.setText(product.name);
        description.setText(product.description);
        // value holds hundredths, so 1250 is shown as 12.50.
        price.setText(String.format("%.2f", ((float)product.value/100)));
        
        Bitmap decodedByte = null;
        
        // The thumbnail is Base64 text of an image. A null or empty string falls back to the
        // bundled food drawable.
        if (product.thumbnailJpeg != null && !product.thumbnailJpeg.isEmpty()) {
	        byte[] decodedString = Base64.decode(product.thumbnailJpeg, Base64.DEFAULT);
	        decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	        img.setImageBitmap(decodedByte);
        } else {
             decodedByte = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.food);
             img.setImageBitmap(decodedByte);
        }
        
        return convertView;
    }
 
    @Override
    public int getChildrenCount(int groupPosition) {
        return this.session != null ? this.session.layout.get(groupPosition).product.size() : 0;
    }
 
    @Override
    public Object getGroup(int groupPosition) {
        return this.session != null ? this.session.layout.get(groupPosition) : null;
    }
 
    @Override
    public int getGroupCount() {
    	return this.session != null ? this.session.layout.size() : 0;
    }
 
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
 
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // get the layout for this group
        Layout current = (Layout) getGroup(groupPosition);
        
        // With no session there is no group to draw, so the given view is returned unchanged.
        if (current != null) {
	        // Layout
	        String headerTitle = current.name;
	        if (convertView == null) {
	            LayoutInflater infalInflater = (LayoutInflater) context
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = infalInflater.inflate(R.layout.ordergroup_row, null);
	        }
	 
	        TextView item = (TextView) convertView.findViewById(R.id.progductGroupName);
	        item.setTypeface(null, Typeface.BOLD);
	        item.setText(headerTitle);
        }
        
        return convertView;
    }
 
    @Override
    public boolean hasStableIds() {
        return true;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    public  View.OnClickListener mOnTitleClickListener_button = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
 
    private Activity context;
    private Session session;
    int collectionPointId;
    /**
     * Basket adapter shared with the fragment; every add button writes to its data and notifies
     * it.
     */
    final OrderDetailAdapter orderDetailAdapter;
    
    public OrderExpandedProductAdapter(Activity context, ResponseOrdering ordering, OrderDetailAdapter orderDetailAdapter, int collectionPointId) {
		this.context = context;
		 
		Calendar c = Calendar.getInstance();
        Date d = c.getTime();
        short outletId = 0;
        
        // If several collection points share the id, the last one's outlet is used. With no match,
        // outletId stays 0.
        for (CollectionPoint collection : Singleton.getInstance().getData().ordering.collectionPoint) {
        	if (collectionPointId == collection.collectionPointId) {
        		outletId  = collection.outletId;
        	}
        }
        
        boolean found = false;
        
        for (Outlet o :  ordering.outlet) {
        	if (outletId == o.outletId) {
        		for (Session s : o.session) {
		 
			        Time start = new Time();
			        Time end = new Time();
			        
			        // Session times are minutes after midnight. For example, startTime 690 gives
			        // 11:30, since 690 / 60 = 11 hours and 690 % 60 = 30 minutes.
			        int startMinutes = s.parameters.startTime % 60;
			        int startHours = s.parameters.startTime / 60;
			        
			        // Both bounds are placed on today's date, taken from the same Calendar
			        // snapshot as the current time they are compared with.
			        start.set(0, startMinutes, startHours,  c.get(Calendar.DATE), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
			        
			        int endMinutes = s.parameters.endTime % 60;
			        int endHours = s.parameters.endTime / 60;
			        
			        end.set(0, endMinutes, endHours,  c.get(Calendar.DATE), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
			        
			        long current = d.getTime();
			        
			        long st =  start.toMillis(false);
			        long en= end.toMillis(false);
		
			        // Both bounds are inclusive. The first matching session wins, and found makes
			        // the outer outlet loop stop as well.
			        if (current >= st && current <= en) {			        	
			        	this.session = s;
			        	found = true;
			            break;
			        }
        		}
        		
        		if (found) {
        			break;
        		}
        	}
        }
        
        this.orderDetailAdapter = orderDetailAdapter;
    }
}
