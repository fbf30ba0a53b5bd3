/*
 * Settings list entry with an id, name, description and a flag for showing more.
 */
package uk.co.torvidex.www.businessobjects;

public class SettingsDetail {
	public int Ident;
	public String Name;
	public String Description;
	public Boolean IsMoreVisible;
	
	/**
	 * Leaves Ident at 0 and the other fields null.
	 */
	public SettingsDetail() {
	}
	
	public SettingsDetail(int p_ident, String p_name, String p_description, Boolean p_isMoreVisible) {
		Ident = p_ident;
		Name = p_name;
		Description = p_description;
		IsMoreVisible = p_isMoreVisible;
	}
}
