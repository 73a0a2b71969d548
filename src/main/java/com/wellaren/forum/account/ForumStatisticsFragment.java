/*
 * Shows a forum module's statistics as one list card. When the activity is created the fragment
 * reads the module id from its arguments, hides the card and the empty view, and starts a
 * background load. The refresh menu item starts the load again, and so does an activity result
 * with request code 111. In the background the module config is loaded first if it is missing,
 * then statistics are fetched. Back on the UI thread, each count that is present becomes a
 * formatted row, then either the card or the empty view is shown and the progress bar fades out.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticsItem;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.AsyncLoadTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.free.facebook.mortda.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment{
	
	/**
	 * Application context cast to ApplicationContext, set in onCreate; its configManager and
	 * forumManager are also used by the inner task and card classes.
	 */
	protected ApplicationContext context;
	private ForumModule module;	
	/**
	 * Most recent load task; the refresh item checks its status so a tap during a running load
	 * does not start a second one.
	 */
	private StatisticsLoadTask loadTask;
	/**
	 * Read in onActivityCreated; Bundle.getLong returns 0 when the argument is absent.
	 */
	protected long moduleId;	
	private CardViewNative statisticsCard;
	private TextView emptyView;
	
	

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        this.context = (ApplicationContext)getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = null;
    	
    	// Compared with case-sensitive equals, so only the exact string "DARK" picks the dark
    	// layout; any other value gives the light one.
    	if (this.context.configManager.config.PrimaryBgColor.equals("DARK"))
        {
            v = inflater.inflate(R.layout.forum_statistics_dark, null);
        }
        else
        {
        	v = inflater.inflate(R.layout.forum_statistics_light, null);
        }
    	
        return v;
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get module id
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        
        // get module
        this.module = this.context.forumManager.getModule(this.moduleId);
        
        // find statistics card
        this.statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        // Both views stay hidden until the first load result decides which one to show.
        this.statisticsCard.setVisibility(View.GONE);
        
        // find empty view
        this.emptyView = (TextView) getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);

        // async
        loadTask  = new StatisticsLoadTask();
        loadTask.execute(new Void[0]);
    }    
    
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        
        try {

            MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
            
            // set color
            
            int actionBarColor = Color.parseColor(this.context.configManager.config.ActionBarBgColor);
            // The icon matches the contrast colour of the action bar: a dark bar whose contrast
            // colour is white gets the white icon, otherwise the black one.
            if (ColorUtils.getContrastColor(actionBarColor) == Color.WHITE) {
                refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }        
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {          
        	case R.id.menu_refresh: {
        		// Starts a new load only if none exists yet or the last one has finished; taps
        		// while a load is running are ignored.
        		if (loadTask == null || loadTask.status == AsyncLoadTask.Status.FINISHED) {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute(new Void[0]);
                }
        		break;
        	}
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
        // Reloads for request code 111 whatever the result code is, and without checking whether a
        // load is already running.
        if (requestCode == 111) {
            // async
            loadTask  = new StatisticsLoadTask();
            loadTask.execute(new Void[0]);
        }
    }    
    
    private final class StatisticsLoadTask extends AsyncLoadTask {

		@Override
		protected final Object doInBackground()
		{			
			return fetchStatistics();
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			// doInBackground returns either a ServiceResult or null, since fetchStatistics returns
			// null after an exception.
			ServiceResult<ForumStatistics> r = (ServiceResult<ForumStatistics>) result;
			// The fragment may be detached by the time the load ends; getString and getActivity
			// need it to be attached, so nothing is touched otherwise.
			if (isAdded())
			{
				// Failure covers three cases: no result at all, success false, or no data. A toast
				// appears only when a non-empty message came back.
				if (r == null || !r.success || r.data == null)
				{
                	statisticsCard.setVisibility(View.GONE);
                	emptyView.setVisibility(View.VISIBLE);
					
					if (r!= null && r.message != null && r.message.length() > 0)
					{
						Toast.makeText(getActivity(), r.message, Toast.LENGTH_LONG).show();
					}
				} 
				else
				{
					// Default DecimalFormat for the current locale groups digits, e.g. 1234567
					// becomes "1,234,567" in a US locale.
					DecimalFormat formatter = new DecimalFormat();
					List<StatisticsItem> items = new ArrayList<StatisticsItem>();
					
					// Each count is optional; null ones are skipped, so the rows keep the order
					// threads, posts, members, active members, online, guests.
					if (r.data.totalThreads != null) {
						StatisticsItem item = new StatisticsItem();
						item.label = getString(R.string.total_threads);
						item.value = formatter.format(r.data.totalThreads);
						items.add(item);
					}
					if (r.data.totalPosts != null) {
						StatisticsItem item = new StatisticsItem();
						item.label = getString(R.string.total_posts);
						item.value = formatter.format(r.data.totalPosts);
						items.add(item);
					}
					if (r.data.totalMembers != null) {
						StatisticsItem item = new StatisticsItem();
						item.label = getString(R.string.total_members);
						item.value = formatter.format(r.data.totalMembers);
						items.add(item);
					}
					if (r.data.activeMembers != null) {
						StatisticsItem item = new StatisticsItem();
						item.label = getString(R.string.active_members);
						item.value = formatter.format(r.data.activeMembers);
						items.add(item);
					}
					if (r.data.totalOnline != null) {
						StatisticsItem item = new StatisticsItem();
						item.label = getString(R.string.total_online);
						item.value = formatter.format(r.data.totalOnline);
						items.add(item);
					}
					if (r.data.guestOnline != null) {
						StatisticsItem item = new StatisticsItem();
						item.label = getString(R.string.guest_online);
						item.value = formatter.format(r.data.guestOnline);
						items.add(item);
					}
					

					// A successful result whose six counts are all null still shows the empty
					// view.
					if (items.size() > 0) {
	                	StatisticsCard cardStats = new StatisticsCard(context);
	            		cardStats.items = items;
	            		cardStats.init();
	            		// The first load attaches the card; later loads replace it in the same
	            		// view.
	            		if (statisticsCard.getCard() == null) {
	            			statisticsCard.setCard(cardStats);
	            		} else {
	            			statisticsCard.replaceCard(cardStats);
	            		}
	            		statisticsCard.setVisibility(View.VISIBLE);
	            		emptyView.setVisibility(View.GONE);
						
					} else {
	                	statisticsCard.setVisibility(View.GONE);
	                	emptyView.setVisibility(View.VISIBLE);
					}
				} 										

				// turn off progress
				try
				{
					// getView is null once the fragment's view is destroyed. The bar is faded
					// first, and the listener hides it only when the fade ends.
					if (getView() != null)
					{
						ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
		                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
		                fadeOut.setAnimationListener(new HideProgressListener(progress));
		                progress.startAnimation(fadeOut);
					}
				} catch (Exception ex)
				{
					ErrorLogger.log( ex);
				}			
			}
		}

		/**
		 * Returns null after logging any exception, which onPostExecute treats as a failure and
		 * answers with the empty view.
		 */
		private ServiceResult<ForumStatistics> fetchStatistics() {
			ServiceResult<ForumStatistics> result = null;
			try {
				// The module config has to be loaded before statistics are requested; it is loaded
				// only when still missing.
				if (module.config == null) {
					context.forumManager.loadConfig(moduleId);
				}				
				result = context.forumManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log( ex);
			}
			return result;
		}

		@Override
		protected final void onCancelled()
		{

		}

		@Override
		protected final void onPreExecute()
		{
			try
			{
				// If getView is null, the exception is caught and logged, and the progress bar is
				// not shown.
				ProgressBar progress = (ProgressBar)getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex)
			{
				ErrorLogger.log( ex);
			}
		}
	}      
	/**
	 * Sets the bar to GONE in onAnimationEnd, so the fade-out plays in full before the bar leaves
	 * the layout.
	 */
	final class HideProgressListener implements Animation.AnimationListener
	{
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar)
		{
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation)
		{

		}

		@Override
		public final void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public final void onAnimationEnd(Animation animation)
		{
			this.progressBar.setVisibility(View.GONE);
		}
	}       
	
	/**
	 * The items field must be assigned before init() is called, because initChildren iterates it
	 * to build the rows.
	 */
	public final class StatisticsCard extends CardWithList {
		
		List<StatisticsItem> items;
		private List<CardWithList.ListObject> rows;


		public StatisticsCard(Context context)
		{
		   super(context);
		}


		/**
		 * This method builds the card header
		 */
		@Override
		protected final CardHeader initCardHeader() {
			
			
			StatisticsHeaderCard header = new StatisticsHeaderCard(mContext);
            header.mTitle = getString(R.string.statistics);
			
			return header; 
		}

		
		@Override
		protected final void initCard() {
			// The card's own empty view is turned off; the fragment's emptyView covers the no-data
			// case instead.
			setUseEmptyView(false);
		}

		/**
		 * This method builds one row per statistics item
		 */
		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			
			rows = new ArrayList<CardWithList.ListObject>();
			
			for (StatisticsItem item : items) {
				StatisticsRow row = new StatisticsRow(this) ;
				row.label = item.label;
				row.value = item.value;
				// Every row gets the same grey icon, which setupChildView tints.
				row.iconResId = R.drawable.ic_view_list_grey600_18dp;
				
				rows.add(row);
			}
			
		
			return rows;
		}


		/**
		 * This method sets a customized View
		 * 
		 */
		@Override
		public final View setupChildView(CardWithList.ListObject listObject, View view) {
			TextView labelTextView = (TextView) view.findViewById(R.id.row_label);
			TextView valueTextView = (TextView) view.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);

			StatisticsRow row = (StatisticsRow) listObject;
			

			labelTextView.setText(row.label);
			
			// Values longer than 20 characters are cut to their first 19 plus "...": a
			// 25-character value shows as 22 characters, while a 20-character value is shown
			// whole.
			if (row.value.length() > 20)
			{
				valueTextView.setText(row.value.substring(0, 19) + "...");	
			} else
			{
				valueTextView.setText(row.value);	
			}
			
			
			
			imageView.setImageResource(row.iconResId);
		    // Applies a semi-transparent tint (alpha 200) over the icon.
		    imageView.setColorFilter(Color.argb(200, 60, 178, 239));
		    
			return view;
		}
		
		
		@Override
		public final int getChildLayoutId() {
			
			// Picks the row layout with the same "DARK" test used for the fragment layout.
			if (context.configManager.config.PrimaryBgColor.equals("DARK"))
	        {
				return (R.layout.forum_statistics_cardwithlist_item_dark);
	        }
	        else
	        {
	        	return (R.layout.forum_statistics_cardwithlist_item_light);
	        }			

		}
		
		public final class StatisticsRow  extends CardWithList.DefaultListObject {

		    public String label;
		    public String value;
		    public int iconResId;
			
			  public StatisticsRow(Card parentCard) {
	            	super(parentCard);
	            	
	                
	            	// Tapping a row shows its full value in a toast, which is the only way to read
	            	// a value that was cut short on screen.
	            	setOnItemClickListener(new CardWithList.OnItemClickListener() {
		    			@Override
		    			public final void onItemClick(CardWithList.ListObject listObject) {
		    				StatisticsRow row = (StatisticsRow) listObject;
		    				
		    				Toast.makeText(context, row.value, Toast.LENGTH_LONG).show();
		    				
		    				
		    			}
		    		});
				}
			
	
		}


		public final class StatisticsHeaderCard extends  CardHeader {
			  
	        public String  iconUrl;
			
	        public StatisticsHeaderCard(Context context) {
	            super(context, R.layout.forum_statistics_cardwithlist_header_info);
	        }
			  @Override
	        public final void setupInnerViewElements(View view) {
	            // Exits at once if the header view is null.
	            if (view ==null)return;
	            
	            // header icon
	            SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
	            if (ico != null) {
	                // A null or empty iconUrl hides the icon view; otherwise Fresco loads the
	                // image from the parsed URI.
	                if (TextUtils.isEmpty(iconUrl)){
	                    ico.setVisibility(View.GONE);
	                } else {
	                    try {
		                	DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(
		    				        ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build()).setAutoPlayAnimations(false).setOldController(ico.getController()).build();
		                	ico.setController(controller);	                    	
	                	} catch (Exception ex) {
	                		ErrorLogger.log(ex);
	                	}
	                }
	            }
	            
	            TextView title = (TextView) view.findViewById(R.id.card_header_title);
	            if (title != null){
	                title.setText(mTitle);
	                // The title colour follows the same theme test, using the dark or light title
	                // colour resource.
	                if (context.configManager.config.PrimaryBgColor.equals("DARK"))
	                {
	                	title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
	                }
	                else
	                {
	                	title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
	                }
	            }
	        }
		  }	
		
		
		
	}	  
	
}
