/*
 * Holds the nomenclator lists and maps a provider bet code to its short label.
 */
package com.evvirio.paradigm.app.storage.nomenclator;

public class NomContainer {
	public NomInfoContainer[] odds_info_general;
	public NomBetGenContainer[] odd_details_betgen;
	public NomGameContainer[][] odds_format_game_screen;

	/**
	 * Returns the short name of the first entry whose code matches ignoring case, else the code
	 * itself, so an unknown "X" shows as "X".
	 */
	public String getShortLabelByProviderCode(String code) {
		for (NomBetGenContainer item : odd_details_betgen) {
			if (item.code.equalsIgnoreCase(code)) {
				return item.s_name;
			}
		}
		return code;
	}
}
