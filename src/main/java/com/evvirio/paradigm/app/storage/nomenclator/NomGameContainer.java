/*
 * One entry of the game screen odds layout: type, title and code.
 */
package com.evvirio.paradigm.app.storage.nomenclator;

public class NomGameContainer {
	public String type;
	public String title;
	public String code;
}
