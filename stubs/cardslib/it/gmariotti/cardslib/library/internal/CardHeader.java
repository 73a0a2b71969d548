/* Stand-in for the card library (see Card): a card's header, shown from its own layout. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
	/** The title. */
	public String mTitle;
	public final int layoutId;

	public CardHeader(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	/** Fills the header's view, inflated from its layout. */
	public void setupInnerViewElements(View view) {
	}
}
