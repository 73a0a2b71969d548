/*
 * Stand-in for the card library, which no registry serves here: a card made for a context, with
 * only the members that the app calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
	/** The context that the card and its header are made with. */
	protected final Context mContext;

	public Card(Context context) {
		mContext = context;
	}
}
