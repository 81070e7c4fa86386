package com.evvirio.paradigm.app.ui.account.events;

public class MenuRefreshEvent {
}
