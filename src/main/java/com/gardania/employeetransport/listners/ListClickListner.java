package com.gardania.employeetransport.listners;

import com.gardania.employeetransport.object.EmpObject;

/**
 * position gives the row index in the list, and empObject is the item shown in that row.
 */
public interface ListClickListner {
	
	/**
	 * Called whenever a list item is clicked
	 */
	void onListClick(int position, EmpObject empObject);

}
