/*
 * Display values for one warehouse part, reset to empty defaults by clear before each refill.
 */
package evdedex.model.ui;

public class ShowInUIWarehousePartObject {
	
	public boolean showMinimumMaximumTarget;
	public String content;
	public int contentMinimum;
	public int contentTarget;
	public int contentMaximum;
	public int maximumAllowedValue;
	public boolean searchTowardsContentTarget;
	public int level;

	public void clear() {
		
		showMinimumMaximumTarget = true;
		content = "";
		contentMinimum = 0;
		contentTarget = 0;
		contentMaximum = 0;
		searchTowardsContentTarget = false;
	}
}
