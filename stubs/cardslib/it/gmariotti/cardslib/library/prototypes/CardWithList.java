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
	public void init() {
		header = initCardHeader();
		initCard();
		children = initChildren();
	}

	/** The card's own empty view, which the app turns off; the stand-in shows none. */
	public void setUseEmptyView(boolean useEmptyView) {
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	/** Fills a row's view, inflated from getChildLayoutId(), for its list object. */
	public abstract View setupChildView(ListObject object, View view);

	public abstract int getChildLayoutId();

	public interface ListObject {
	}

	/** Told of a tap on a row. */
	public interface OnItemClickListener {
		void onItemClick(ListObject object);
	}

	public static class DefaultListObject implements ListObject {
		public OnItemClickListener listener;

		public DefaultListObject(Card parentCard) {
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}
	}
}
