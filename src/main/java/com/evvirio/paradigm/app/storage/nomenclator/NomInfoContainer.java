/*
 * One explained abbreviation: title, explanation and its group.
 */
package com.evvirio.paradigm.app.storage.nomenclator;

public class NomInfoContainer {
	public String title;
	public String explanation;
	public String group;
}
