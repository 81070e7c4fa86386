/*
 * Class with no members at all; only its type carries meaning.
 */
package com.evvirio.paradigm.helper.storage;

public class GameCellObfuscatedClick {
}
