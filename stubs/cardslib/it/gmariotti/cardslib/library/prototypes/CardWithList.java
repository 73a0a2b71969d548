/* Stand-in for the card library (see Card): a card with a header and a list of rows. */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
	public CardHeader header;
	public List<ListObject> children;

	public CardWithList(Context context) {
		super(context);
	}

	/** Builds the card: its header, its options, then its rows. */
	public void w() {
		header = initCardHeader();
		initCard();
		children = initChildren();
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	/** Fills a row's view, inflated from getChildLayoutId(), for its list object. */
	public abstract View a(ListObject object, View view);

	public abstract int getChildLayoutId();

	public interface ListObject {
	}

	/** Told of a tap on a row. */
	public interface d_2 {
		void a(ListObject object);
	}

	public static class DefaultListObject implements ListObject {
		public d_2 listener;

		public DefaultListObject(Card parentCard) {
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}
}
