/*
 * Builds the drawer's fixed list of entries, remembers the chosen selectable entry, and reports
 * selections and drawer open/close events to the host through NavigationDrawerCallbacks. The
 * selection comes from saved instance state when the fragment is recreated, and otherwise from
 * shared preferences, defaulting to 2. The host must call setUp once the view exists. setUp links
 * the DrawerLayout and the action bar toggle, replays the remembered selection, and opens the
 * drawer on fresh starts until the user has closed it once. onConfigurationChanged and
 * onOptionsItemSelected use the toggle created in setUp.
 */
package com.garledor.andmeasure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ui.DrawerMenuAdapter;
import ui.DrawerMenuItem;

/*===============================================================================================
	NOTES...... Demonstrates a "navigation drawer" UI pattern.
===============================================================================================*/

public class NavigationDrawerFragment extends Fragment {
	
	// Remember the position of the selected item.
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	// The user learned the drawer and manually opened it.
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
	// Where the user navigated in the drawer.
	private static final String PREF_SELECTED_POSITION = "pref_selected_navigation_drawer_position";
	
	/*===========================================================================================
		Variables
	===========================================================================================*/
	private NavigationDrawerCallbacks mCallbacks;
	/**
	 * Created in setUp; null before that.
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Null until setUp, which is why selectItem checks it before closing the drawer.
	 */
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	/**
	 * The activity view found in setUp; it is the view passed to openDrawer and closeDrawer.
	 */
	private View mFragmentContainerView;
	/**
	 * Index 2 is the area entry in the list built in onCreateView.
	 */
	private int mCurrentSelectedPosition = 2;
	/**
	 * True when onCreate received saved state; setUp then does not auto-open the drawer.
	 */
	private boolean mFromSavedInstanceState;
	/**
	 * Persisted flag; once true, fresh starts no longer open the drawer automatically.
	 */
	private boolean mUserLearnedDrawer;
	
	private ArrayList mDrawerItems;	
	private DrawerMenuAdapter mDrawerAdapter;				// Menu item adapter
	
	
	/*===========================================================================================
		Constructor
	===========================================================================================*/
	public NavigationDrawerFragment() { }
	
	/*===========================================================================================
		Return the AppCompat actionBar
	===========================================================================================*/
	private ActionBar getActionBarHost() {
		// Casts the host to AppCompatActivity, so any other host type throws ClassCastException.
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}
	
	/*===========================================================================================
		Select navigation menu item specified by the program
	===========================================================================================*/
	private void selectItem( int position ) {
		// Entries flagged as navigation items, headlines or image headers are never recorded as
		// the selection, but the drawer still closes and the callback still fires for them. For
		// other entries, a host that refuses the position through isPositionSelectable gets only a
		// drawer close, with no callback and no change to the selection.
		if( ((DrawerMenuItem)mDrawerAdapter.getItem(position)).isNavigationItem == false &&
			((DrawerMenuItem)mDrawerAdapter.getItem(position)).isHeadline == false &&
			((DrawerMenuItem)mDrawerAdapter.getItem(position)).isImageHeader == false ) {
			
				if( mCallbacks != null && !mCallbacks.isPositionSelectable(position) ) {
					if( mDrawerLayout != null ) {
						mDrawerLayout.closeDrawer(mFragmentContainerView);
					}
					return;
				}
				mCurrentSelectedPosition = position;
				// Persisting the position lets the next fresh start restore it in onCreate.
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt(PREF_SELECTED_POSITION, position).apply();
				if( mDrawerListView != null ) {
					mDrawerListView.setItemChecked( position, true );
				}
		}
		if( mDrawerLayout != null ) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if( mCallbacks != null ) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}
	
	/*===========================================================================================
		Init method
	===========================================================================================*/
	@Override
	public void onActivityCreated( Bundle sIS ) {
		super.onActivityCreated(sIS);
		// Needed for onOptionsItemSelected to receive the home button that the toggle handles.
		setHasOptionsMenu(true);
	}
	
	/*===========================================================================================
		Ensure the callbacks have been defined
	===========================================================================================*/
	@Override
	public void onAttach( Activity activity ) {
		super.onAttach(activity);
		
		try {
			// Fails early at attach time if the host does not implement the callbacks.
			mCallbacks = (NavigationDrawerCallbacks) activity;
		}
		catch( ClassCastException e ) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}
	
	/*===========================================================================================
		Sync the drawer toggle when the configuration changes
	===========================================================================================*/
	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged(newConfig);
		// Relies on setUp having created the toggle.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	/*===========================================================================================
		OnCreate lifecycle method
	===========================================================================================*/
	@Override
	public void onCreate( Bundle sIS ) {
		super.onCreate(sIS);
		
		// from shared prefs read has "user learned nav drawer"
		SharedPreferences sp;
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
		
		if( sIS != null ) {
			// A recreated fragment keeps the selection it had, which takes precedence over the
			// stored preference.
			mCurrentSelectedPosition = sIS.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}
		else {
			// A fresh start uses the last persisted selection, or 2 if none was stored.
			mCurrentSelectedPosition = sp.getInt(PREF_SELECTED_POSITION, 2);
			mFromSavedInstanceState = false;
		}
	}
	
	/*===========================================================================================
		Create view
	===========================================================================================*/
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle sIS ) {
		View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false );
		mDrawerListView = (ListView) v.findViewById(R.id.drawerListView);
		// Every list tap goes through selectItem, so the selectability rules and callbacks apply
		// the same way as a programmatic selection.
		mDrawerListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView parent, View view, int position, long id ) {
				selectItem(position);
			}
		});
		
		/*=======================================================================================
			Build menu items
		=======================================================================================*/
		mDrawerItems = new ArrayList<DrawerMenuItem>();
		// The order of these additions fixes the positions used everywhere else; the default 2 is
		// the third entry.
		mDrawerItems.add(new DrawerMenuItem(0, R.drawable.ic_launcher, "", false, true, false, false));
		// Headline
		mDrawerItems.add(new DrawerMenuItem(0, R.drawable.swirl, getString(R.string.title_nav_header), true, false, false, false));
		// Area
		mDrawerItems.add(new DrawerMenuItem(0, R.drawable.swirl, getString(R.string.title_nav_map_type)));
		// Distance
		mDrawerItems.add(new DrawerMenuItem(1, R.drawable.swirl, getString(R.string.title_nav_aerial)));
		// Distance from here
		mDrawerItems.add(new DrawerMenuItem(2, R.drawable.swirl, getString(R.string.title_nav_basic)));
		mDrawerItems.add(new DrawerMenuItem( 0, R.drawable.swirl, "", false, false, false, true ));
		// Settings (navigation item)
		mDrawerItems.add(new DrawerMenuItem( 3, R.drawable.rssl, getString(R.string.title_nav_rgpublic), false, false, true, false  ));
		// Legal notices (navigation item)
		mDrawerItems.add(new DrawerMenuItem( 3, R.drawable.app_icon, getString(R.string.title_nav_about), false, false, true, false ));
		
		// attach adapter
		mDrawerAdapter = new DrawerMenuAdapter( getActivity(), mDrawerItems );
		mDrawerListView.setAdapter(mDrawerAdapter);
		// Checks the remembered position before any tap happens. setUp later selects it again and
		// notifies the host.
		mDrawerListView.setItemChecked( mCurrentSelectedPosition, true );
		return v;
	}
	
	/*===========================================================================================
		On Detach
	===========================================================================================*/
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that drawer and selection events after detachment are skipped by the null
		// checks.
		mCallbacks = null;
	}
	
	/*===========================================================================================
		On option selected
	===========================================================================================*/
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Lets the toggle handle the home/up press that opens or closes the drawer.
		if( mDrawerToggle.onOptionsItemSelected(item) ) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/*===========================================================================================
		Called to save UI state before destroy
	===========================================================================================*/
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored by onCreate on recreation.
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}
	
	/*===========================================================================================
		Set up nav drawer
	===========================================================================================*/
	public void setUp( int fragmentId, DrawerLayout drawerLayout ) {
		
		// fragmentId is looked up in the activity's layout, so setUp needs the activity's view
		// hierarchy to exist.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		
		mDrawerLayout.setDrawerShadow(R.drawable.navigation_drawer_shadow, Gravity.START);
		ActionBar actionBar = getActionBarHost();
		actionBar.setDisplayHomeAsUpEnabled( true );
		actionBar.setHomeButtonEnabled( true );
		actionBar.setDisplayShowTitleEnabled( false );
		
		// wire the ActionBarDrawerToggle from DrawerLayout to indicate drawer open state
		mDrawerToggle = new ActionBarDrawerToggle( getActivity(), mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close ) {
			@Override
			public void onDrawerClosed( View drawerView ) {
				super.onDrawerClosed(drawerView);
				// Drawer events can arrive after the fragment has left its activity. Without this
				// check, getActivity() below would be null.
				if( !isAdded() ) {
					return;
				}
				// The first close marks the drawer as learned and persists that, so later fresh
				// starts do not open it automatically.
				if( !mUserLearnedDrawer ) {
					// user has seen
					mUserLearnedDrawer = true;
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
				}
				if( mCallbacks != null ) {
					mCallbacks.onDrawerClosed();
				}
				// Lets the activity rebuild its options menu for the new drawer state.
				getActivity().invalidateOptionsMenu();
			}
			
			@Override
			public void onDrawerOpened( View drawerView ) {
				super.onDrawerOpened( drawerView );
				if( !isAdded() ) {
					return;
				}
				if( mDrawerListView != null ) {
					// Re-checks the current selection each time the drawer opens.
					mDrawerListView.setItemChecked( mCurrentSelectedPosition, true );
				}
				if( mCallbacks != null ) {
					mCallbacks.onDrawerOpened();
				}
				getActivity().invalidateOptionsMenu();
			}
		};
		
		// when fragment created, select earlier prefs
		selectItem(mCurrentSelectedPosition);
		
		// open the drawer while the user has not learned it
		if( !mUserLearnedDrawer && !mFromSavedInstanceState ) {
			// Opens only on a fresh start before the user has ever closed the drawer.
			mDrawerLayout.openDrawer( mFragmentContainerView );
		}
		
		//defer code dependning on restoration of prev UI state until onRestoreInstanceState() is called
		mDrawerLayout.post(new Runnable() {
			public void run() {
				mDrawerToggle.syncState();
			}
		});
		
		// listen for drawer events
		mDrawerLayout.setDrawerListener( mDrawerToggle );
		
	}
	
	// Callbacks interface that all activities using this fragment MUST implement.
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected( int position );
		void onDrawerOpened();
		void onDrawerClosed();
		/**
		 * Asked by selectItem before a selectable entry is recorded; false leaves the selection
		 * unchanged and sends no item callback.
		 */
		boolean isPositionSelectable( int position );
	}
	
}// NavigationDrawerFragment
