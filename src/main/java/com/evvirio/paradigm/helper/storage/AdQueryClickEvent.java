/*
 * Class with no fields or methods; only its type tells instances apart.
 */
package com.evvirio.paradigm.helper.storage;

public class AdQueryClickEvent {
}
