/*
 * One bet type: its long and short labels and its provider code.
 */
package com.evvirio.paradigm.app.storage.nomenclator;

public class NomBetGenContainer {
	public String l_name;
	public String s_name;
	public String code;
}
