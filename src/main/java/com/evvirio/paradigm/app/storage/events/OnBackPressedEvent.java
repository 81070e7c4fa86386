/*
 * Fieldless event; receiving it is the whole message.
 */
package com.evvirio.paradigm.app.storage.events;

public class OnBackPressedEvent {
}
