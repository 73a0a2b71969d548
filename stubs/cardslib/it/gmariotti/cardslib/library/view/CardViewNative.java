/* Stand-in for the card library (see Card): the view that shows a card with a list. */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
	private Card card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Card getCard() {
		return card;
	}

	/** Shows the card's header, then a row for each list object; a tap on a row goes to its listener. */
	public void setCard(Card card) {
		this.card = card;
		removeAllViews();
		CardWithList list = (CardWithList) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View header = inflater.inflate(list.header.layoutId, this, false);
		list.header.setupInnerViewElements(header);
		addView(header);
		for (CardWithList.ListObject object : list.children) {
			View row = list.setupChildView(object, inflater.inflate(list.getChildLayoutId(), this, false));
			row.setOnClickListener(view -> ((CardWithList.DefaultListObject) object).listener.onItemClick(object));
			addView(row);
		}
	}

	/** Puts a new card on the view in place of the one it shows. */
	public void replaceCard(Card card) {
		setCard(card);
	}
}
