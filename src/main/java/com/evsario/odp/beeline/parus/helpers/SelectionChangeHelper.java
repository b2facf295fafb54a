/*
 * Remembers one selected group and child position pair, starting at -1 and -1, so list rows can
 * ask whether they match it.
 */
package com.evsario.odp.beeline.parus.helpers;

public class SelectionChangeHelper {

    private int groupPosition = -1;
    private int childPosition = -1;

    public void setSelectedItem(int groupposition, int childposition) {
        this.groupPosition = groupposition;
        this.childPosition = childposition;
    }
    
    public boolean getIsSelected(int groupposition, int childposition) {
        return ((this.groupPosition == groupposition) && (this.childPosition == childposition));
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }
   
    /**
     * setSelectedItem accepts any values, so passing -1 for either position makes this false
     * again.
     */
    public boolean hasValidItem() {
    	return (childPosition >= 0 && groupPosition >= 0);
    }

}
