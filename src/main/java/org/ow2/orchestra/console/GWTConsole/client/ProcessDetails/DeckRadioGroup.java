package org.ow2.orchestra.console.GWTConsole.client.ProcessDetails;

/**
 * Name of the group of the deck radio buttons of one view: UiBinder creates one per view and
 * reads it as {group.name}, so the radio buttons of two open tabs don't uncheck each other.
 */
public class DeckRadioGroup {

	private static int count = 0;

	private final String name = "deckRadioGroup-" + (count++);

	public String name() {
		return name;
	}
}
