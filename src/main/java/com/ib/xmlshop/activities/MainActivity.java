/*
 * Runs the app's main screen: it swaps content fragments into the main container and builds the
 * toolbar and navigation drawer from SettingsProvider values. It also reacts to view-model
 * LiveData events and to broadcasts from the database update service. onCreate wires the views,
 * view models and observers, adds the home fragment and then lets handleIntent open any launch
 * target on top of it. onStart registers the update receiver and then either shows the UI or
 * switches to a progress state, depending on whether InsertService is running; the receiver later
 * calls showUI or hideUI. Those two methods own the hidden and backStackEnabled flags, which gate
 * toolbar clicks and back handling. Fragments navigate through the MainActivityCallback methods,
 * and those delegate to FragmentFactory, FragmentRouter or the view models.
 */
package com.ib.xmlshop.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.data.model.NavController;
import com.ib.xmlshop.data.model.Shop;
import com.ib.xmlshop.data.model.TypeRecyclerView;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CommonDataRepository;
import com.ib.xmlshop.data.repositories.NewsRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.FragmentFactory;
import com.ib.xmlshop.fragments.LeaseErrorFragment;
import com.ib.xmlshop.fragments.MainFragment;
import com.ib.xmlshop.fragments.banners.BannerClickListener;
import com.ib.xmlshop.fragments.banners.fragments.TitleFragment;
import com.ib.xmlshop.fragments.categories.RemoteCategoriesFragment;
import com.ib.xmlshop.fragments.geo.PickLocationActivity;
import com.ib.xmlshop.fragments.geo.PickLocationStatus;
import com.ib.xmlshop.fragments.geo.PickLocationViewModel;
import com.ib.xmlshop.fragments.geo.city.PickCityFragment;
import com.ib.xmlshop.fragments.geo.confirm.ConfirmCityDialogFragment;
import com.ib.xmlshop.fragments.geo.country.PickCountryFragment;
import com.ib.xmlshop.fragments.geo.state.GeoScreenState;
import com.ib.xmlshop.fragments.geo.state.LocationState;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;
import com.ib.xmlshop.fragments.offers.CustomOffersFragment;
import com.ib.xmlshop.fragments.offers.NewOffersFragment;
import com.ib.xmlshop.fragments.search.SearchFragment;
import com.ib.xmlshop.fragments.user.LoginFragment;
import com.ib.xmlshop.fragments.user.LoginHostFragment;
import com.ib.xmlshop.fragments.user.PopupFragment;
import com.ib.xmlshop.fragments.user.PrivateFragment;
import com.ib.xmlshop.fragments.user.SuggestLoginFragment;
import com.ib.xmlshop.fragments.user.UserFragment;
import com.ib.xmlshop.rework.core.presentation.FragmentRouter;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartState;
import com.ib.xmlshop.rework.feature.cartinformer.domain.model.CartInformerState;
import com.ib.xmlshop.rework.feature.order.presentation.model.OrderInfo;
import com.ib.xmlshop.rework.feature.payers.presentation.ui.fragment.PickPayersFragment;
import com.ib.xmlshop.rework.feature.payers.presentation.ui.viewmodel.PickPayersViewModel;
import com.ib.xmlshop.services.CheckCartService;
import com.ib.xmlshop.services.InsertService;
import com.ib.xmlshop.services.XmlService;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.NotificationHelper;
import com.ib.xmlshop.utils.Utils;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Date;

import timber.log.Timber;

/**
 * Serves as the fragments' callback, the drawer's item listener and the banner click target, so
 * all three sources end up in the same go* navigation methods.
 */
public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener, MainActivityCallback, BannerClickListener {

	/**
	 * Bundle key for the list display mode name; onSaveInstanceState writes it, and both onCreate
	 * and onRestoreInstanceState read it back through TypeRecyclerView.valueOf.
	 */
	private static final String TAG_TYPE_VIEW = "TAG_TYPE_VIEW";
	private ProgressBar progressBar;
	private RelativeLayout mainContainer;
	private TextView mainErrorTextView;
	private CoordinatorLayout coordinatorLayout;
	private Context context;
	private View searchLayout;
	private DrawerLayout drawer;
	private ActionBarDrawerToggle toggle;
	private NavigationView navigationView;
	private View headerLayout;
	private Toolbar toolbar;
	private TypeRecyclerView typeRecyclerView;
	private ImageView logo;
	private LinearLayout toolbarLayout;
	private TextView tv_toolbar_title;
	/**
	 * Created in onCreate before updateUI runs, because updateUI, refreshCartIndicatorView, showUI
	 * and hideUI all call into it.
	 */
	private NavController bottomNavController;
	private Menu topMenu;
	/**
	 * Builds a fresh fragment for each navigation target; every go* method asks it for a new
	 * instance instead of reusing one.
	 */
	private FragmentFactory fragmentFactory = new FragmentFactory();

	private PickLocationViewModel cityViewModel;
	private PickPayersViewModel pickPayersViewModel;
	private MainViewModel viewModel;
	/**
	 * Cart and order screens go through this router instead of replaceFragment, so their back
	 * stack handling is decided there.
	 */
	private final FragmentRouter router = new FragmentRouter();
	/**
	 * When false, onBackPressed sends the user to the launcher instead of popping fragments.
	 * hideUI and verifyCart set it to false; showUI and onStart set it back to true.
	 */
	private boolean backStackEnabled = true;
	/**
	 * True from hideUI until showUI; while set, onOptionsItemSelected swallows every toolbar item
	 * click.
	 */
	private boolean hidden = false;

	/**
	 * Registered in onStart and unregistered in onStop, so results arrive only while the activity
	 * is started. Its filter also accepts the cart verify action, but only the update action is
	 * handled below.
	 */
	private BroadcastReceiver updateDbBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mainapp.demobitrix_SERVICE_UPDATE".equals(action)) {
				String tag = intent.getStringExtra("com.mainapp.demobitrix_SERVICE_TAG_RESULT");
				// On success the current fragment is rebuilt only when SettingsProvider has no API
				// configured. The UI is restored in every case.
				if (tag.equals("com.mainapp.demobitrix_SERVICE_RESULT_SUCCESS")) {
					Timber.v("RESULT SUCCESS");
					if (SettingsProvider.getInstance().getApi() == null)
						refreshCurrentFragment();
					showUI();
				} else if (tag.equals("com.mainapp.demobitrix_SERVICE_RESULT_ERROR")) {
					Timber.v("RESULT ERROR");
					showUI();
					PrefManager.pushbackUpdate();
					boolean hidden = intent.getBooleanExtra("hidden", false);
					if (!hidden)
						Toast.makeText(context, R.string.toast_update_fail, Toast.LENGTH_SHORT).show();
				} else if (tag.equals("com.mainapp.demobitrix_STAGE_ONE_FINISHED")) {
					hideUI();
					goSplash();
				}
			}
		}
	};

	/**
	 * finish() removes this activity, so pressing back on the splash screen cannot return to a
	 * main screen that holds stale data.
	 */
	private void goSplash() {
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The chat button lookup may return null, for example on a layout without it, so every FAB
	 * helper returns early in that case.
	 */
	public void hideFAB() {
		FloatingActionButton fab = findViewById(R.id.fabChat);
		if (fab == null)
			return;
		fab.hide();
	}

	/**
	 * Showing also depends on the chat button setting: a call here hides the button when that
	 * setting is off.
	 */
	public void showFAB() {
		FloatingActionButton fab = findViewById(R.id.fabChat);
		if (fab == null)
			return;
		if (SettingsProvider.getInstance().isChatButtonEnabled())
			fab.show();
		else
			fab.hide();
	}

	/**
	 * Raises the chat button to 90 dp above the bottom, and resetBottomMargin returns it to 12 dp.
	 * Only the left margin is kept; top and right are set to zero. The cast requires the button's
	 * parent to be a ConstraintLayout.
	 */
	public void increaseBottomMargin() {
		FloatingActionButton fab = findViewById(R.id.fabChat);
		if (fab == null)
			return;

		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fab.getLayoutParams();
		params.setMargins(params.leftMargin, 0, 0, Utils.getSizeInDP(90, this));
		fab.setLayoutParams(params);
	}

	public void resetBottomMargin() {
		FloatingActionButton fab = findViewById(R.id.fabChat);
		if (fab == null)
			return;
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fab.getLayoutParams();
		params.setMargins(params.leftMargin, 0, 0, Utils.getSizeInDP(12, this));
		fab.setLayoutParams(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so that the inflated views pick it up.
		setTheme(R.style.AppTheme_NoActionBar_NoLogo);
		setContentView(R.layout.activity_main);
		viewModel = ViewModelProviders.of(this)
			.get(MainViewModel.class);
		// The location and payer view models are built with SavedStateViewModelFactory, which
		// gives each one a saved-state handle tied to this activity and the application.
		cityViewModel = ViewModelProviders.of(this,
				new SavedStateViewModelFactory(XmlShopApplication.getApplication(), this))
			.get(PickLocationViewModel.class);
		pickPayersViewModel = ViewModelProviders.of(this,
				new SavedStateViewModelFactory(XmlShopApplication.getApplication(), this))
			.get(PickPayersViewModel.class);
		searchLayout = findViewById(R.id.searchLayout);
		// The search bar background tint applies only when the setting asks for a custom color;
		// otherwise the drawable keeps its layout color.
		if (SettingsProvider.getInstance().useSearchBarColor()) {
			Utils.applyColorToDrawable(searchLayout.getBackground(), SettingsProvider.getInstance().getSearchColor());
		}

		// Installs a global RxJava error handler that logs errors that could not be delivered
		// instead of letting them reach the default handler; onDestroy removes it again.
		RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
			public void accept(Throwable e) throws Exception {
				Timber.e(e);
			}
		});

		bottomNavController = new NavController(this);

		// After recreation the list mode comes from the saved bundle. A missing or unknown name is
		// logged, and typeRecyclerView keeps its current value.
		if (savedInstanceState != null) {
			try {
				typeRecyclerView = TypeRecyclerView.valueOf(savedInstanceState.getString(TAG_TYPE_VIEW));
			} catch (Exception e) {
				Timber.e(e);
			}
		} else {
			// On a fresh start the list mode comes from settings, and here valueOf is not wrapped
			// in a try block.
			typeRecyclerView = TypeRecyclerView.valueOf(SettingsProvider.getInstance().getListType());
		}

		context = this;
		coordinatorLayout = findViewById(R.id.main_coordinator);
		progressBar = findViewById(R.id.mainProgressBar);
		mainContainer = findViewById(R.id.mainFragmentContainer);
		mainErrorTextView = findViewById(R.id.mainErrorTextView);
		toolbar = findViewById(R.id.toolbar);
		navigationView = findViewById(R.id.nav_view);
		drawer = findViewById(R.id.drawer_layout);
		tv_toolbar_title = findViewById(R.id.toolbar_subtitle);
		toolbarLayout = findViewById(R.id.toolbar_container);
		logo = findViewById(R.id.logo);
		// Order matters. initToolBar creates the toggle that configureToolBar colors.
		// initNavigation inflates the menu and header that configureNavigation reads.
		// putHomeFragment runs before handleIntent, so a deep-linked screen lands on top of home
		// in the back stack.
		initToolBar();
		initNavigation();
		putHomeFragment();
		updateUI();

		// The chat button click opens the chat fragment through the same path the drawer's chat
		// item uses.
		FloatingActionButton fabChat = findViewById(R.id.fabChat);
		fabChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goChat();
			}
		});

		// Hooks views under the drawer so the soft keyboard closes when the user touches outside
		// an input; the behavior lives in Utils.
		Utils.setupUIforKeyboardClosing(drawer, this);

		// Routes a launch intent, for example from a notification, to its target screen. The
		// intent is then replaced so it is not handled twice.
		handleIntent(getIntent(), savedInstanceState);

		// A true payer event pushes PickPayersFragment under the back stack name "payer"; the
		// false value is ignored.
		pickPayersViewModel.getPickPayersEvent().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean aBoolean) {
				if (aBoolean) {
					getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.mainFragmentContainer, PickPayersFragment.newInstance())
						.addToBackStack("payer")
						.commit();
				}
			}
		});

		// When the payer flow finishes, the stack is popped inclusively to the "payer" entry,
		// which removes the picker and anything pushed after it in one step.
		pickPayersViewModel.getFinished().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean aBoolean) {
				if (aBoolean) {
					getSupportFragmentManager().popBackStack("payer", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		});

		// City and country pickers share the back stack name "city", so a single finished pop
		// clears whichever one is open. PICK_CITY and PICK_COUNTRY select the fragment.
		cityViewModel.getPickLocationEvent().observe(this, pickLocationStatus -> {
			if (pickLocationStatus == PickLocationStatus.PICK_CITY) {
				getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.mainFragmentContainer, PickCityFragment.newInstance())
					.addToBackStack("city")
					.commit();
			}
			if (pickLocationStatus == PickLocationStatus.PICK_COUNTRY) {
				getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.mainFragmentContainer, PickCountryFragment.newInstance())
					.addToBackStack("city")
					.commit();
			}
		});

		cityViewModel.getFinished().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean aBoolean) {
				if (aBoolean) {
					getSupportFragmentManager().popBackStack("city", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		});

		// Cart informer updates feed the toolbar badge, the drawer badge and the bottom navigation
		// informer through one method.
		viewModel.getCartIndicatorState().observe(this, this::refreshCartIndicatorView);

		// Result of the lease check started from onStart. On false the coordinator is hidden and
		// LeaseErrorFragment covers the drawer layout; on true the coordinator returns and the
		// error fragment is removed.
		viewModel.getResult().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean success) {
				if (success) {
					coordinatorLayout.setVisibility(View.VISIBLE);
					removeLeaseError();
				} else {
					coordinatorLayout.setVisibility(View.GONE);
					addLeaseError();
				}
			}
		});

		// The login suggestion and the popup banner share one rule: neither is added while a
		// fragment tagged "login_suggestion" or "POPUP" exists, so at most one of these overlays
		// is shown at a time.
		viewModel.getLoginSuggestionEvent().observe(this, suggest -> {
			if (getSupportFragmentManager().findFragmentByTag("login_suggestion") == null && getSupportFragmentManager().findFragmentByTag(
				"POPUP") == null)
				getSupportFragmentManager().beginTransaction().add(new SuggestLoginFragment(), "login_suggestion")
					.commit();
		});

		viewModel.getPopupEvent().observe(this, banner -> {
			if (getSupportFragmentManager().findFragmentByTag("login_suggestion") == null && getSupportFragmentManager().findFragmentByTag(
				"POPUP") == null) {
				getSupportFragmentManager().beginTransaction()
					.add(PopupFragment.newInstance(banner), "POPUP")
					.commit();
			}
		});

		// The geo observer is attached only when city selection was enabled during onCreate.
		// SELECTED removes the confirm dialog, SUGGESTED adds ConfirmCityDialogFragment once under
		// the tag "geo", and IN_SELECTION opens PickLocationActivity.
		if (SettingsProvider.getInstance().isCitySelectionEnabled()) {
			viewModel.getScreenState().observe(this, new Observer<GeoScreenState>() {
				@Override
				public void onChanged(GeoScreenState geoScreenState) {
					if (geoScreenState.getState() == LocationState.SELECTED) {
						Fragment f = getSupportFragmentManager().findFragmentByTag("geo");
						if (f != null) getSupportFragmentManager().beginTransaction().remove(f).commit();
					}
					if (geoScreenState.getState() == LocationState.SUGGESTED) {
						if (getSupportFragmentManager().findFragmentByTag("geo") == null) {
							getSupportFragmentManager().beginTransaction()
								.add(ConfirmCityDialogFragment.newInstance(geoScreenState.getAddress()), "geo")
								.commit();
						}
					}
					if (geoScreenState.getState() == LocationState.IN_SELECTION) {
						pickInitialLocation();
					}
				}
			});
		}

		// For a logged-out user a required login opens LoginActivity right away. Otherwise, if
		// login is only suggested, the view model is asked to suggest it with the message
		// "launch".
		if (!PrefManager.isLoggedIn()) {
			if (SettingsProvider.getInstance().isLoginRequiredOnLaunch()) {
				goLoginActivity();
			} else if (SettingsProvider.getInstance().isLoginSuggestedOnLaunch()) {
				viewModel.suggestLogin("launch");
			}
		}
	}

	/**
	 * A null state counts as an empty cart: count 0 and total 0.0 hide both badges and are passed
	 * to the bottom navigation as is.
	 */
	private void refreshCartIndicatorView(CartInformerState state) {
		int count = 0;
		double total = 0.0;
		if (state != null) {
			count = state.getCount();
			total = state.getTotal();
		}

		refreshToolbar(count);
		refreshDrawer(count);
		bottomNavController.setCartInformer(count, total);
	}

	/**
	 * The toolbar badge exists only when the cart item was inflated, that is, with the R.menu.main
	 * menu. For example, a count of 3 shows "3" in the top icon color, and a count of 0 hides the
	 * badge.
	 */
	private void refreshToolbar(int count) {
		MenuItem itemCart = toolbar.getMenu()
				.findItem(R.id.action_cart);
		if (itemCart != null) {
			TextView value = itemCart.getActionView()
					.findViewById(R.id.iconCartIndicatorValue);
			if (count > 0) {
				value.setVisibility(View.VISIBLE);
				value.setText(String.valueOf(count));
				value.setTextColor(SettingsProvider.getInstance()
						.getTopIconsColor());
			} else {
				value.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Unlike the toolbar badge, the drawer badge gets its text color and background tint on every
	 * refresh, before its visibility is decided.
	 */
	private void refreshDrawer(int count) {
		MenuItem itemCart = navigationView.getMenu()
				.findItem(R.id.nav_cart);
		if (itemCart != null) {
			TextView value = itemCart.getActionView()
					.findViewById(R.id.navigationDrawerCartIndicator);
			value.setTextColor(SettingsProvider.getInstance()
					.getNavDrawerInformerTextColor());
			ViewCompat.setBackgroundTintList(value, SettingsProvider.getInstance()
					.getNawDrawerInformerColor());
			if (count > 0) {
				value.setVisibility(View.VISIBLE);
				value.setText(String.valueOf(count));
			} else {
				value.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The payer and location pickers are started by their view models. The observers set up in
	 * onCreate then push the picker fragments, so callers never touch fragments directly.
	 */
	@Override
	public void goPickPayerType() {
		pickPayersViewModel.pickTypeOfPayer();
	}

	@Override
	public void goPickLocation() {
		cityViewModel.pickLocation();
	}


	/**
	 * Opens the initial location picker as a separate activity instead of a fragment in the main
	 * container.
	 */
	public void pickInitialLocation() {
		Intent intent = new Intent(this, PickLocationActivity.class);
		startActivity(intent);
	}

	/**
	 * Looks up the lease error by its "lease" tag and removes it if present; a missing fragment is
	 * simply skipped.
	 */
	private void removeLeaseError() {
		Fragment f = getSupportFragmentManager().findFragmentByTag("lease");
		if (f != null)
			getSupportFragmentManager().beginTransaction().remove(f)
				.commit();
	}

	/**
	 * The error fragment replaces content of drawer_layout, not of the main fragment container, so
	 * it covers the whole screen under the tag "lease".
	 */
	private void addLeaseError() {
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.drawer_layout, new LeaseErrorFragment(), "lease")
			.commit();
	}

	/**
	 * Any exception from registration is dropped without logging.
	 */
	private void registerUpdateReceiver() {
		try {
			IntentFilter intentFilter = new IntentFilter("com.mainapp.demobitrix_SERVICE_UPDATE");
			intentFilter.addAction("com.mainapp.demobitrix_VERIFY_CART");
			registerReceiver(updateDbBroadcastReceiver, intentFilter);
		} catch (Exception e) {
		}
	}

	/**
	 * Called from onStop; an exception such as unregistering a receiver that was never registered
	 * is logged instead of thrown.
	 */
	private void unregisterUpdateReceiver() {
		try {
			unregisterReceiver(updateDbBroadcastReceiver);
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	/**
	 * A home fragment is added only when the container is empty. After recreation the
	 * FragmentManager has already restored the previous fragment, and adding another would stack
	 * them.
	 */
	private void putHomeFragment() {
		if (getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer) == null) {
			if (SettingsProvider.getInstance()
				.isBottomNavigationEnabled()) {
				// With bottom navigation the first tab serves as home; otherwise the classic main
				// fragment does. Neither goes on the back stack, so back from home leaves the
				// activity.
				replaceFragment(fragmentFactory.getFirstTabFragment(), false);
			} else {
				replaceFragment(fragmentFactory.getMainFragment(), false);
			}
		}
	}

	/**
	 * The toggle links the toolbar's hamburger to the drawer. configureToolBar colors it later,
	 * and setToolbarHomeNavigation replaces it with a new instance.
	 */
	private void initToolBar() {
		setSupportActionBar(toolbar);
		toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		toggle.syncState();
	}

	/**
	 * Reapplied on every updateUI: title, colors, logo size and status bar come from
	 * SettingsProvider.
	 */
	private void configureToolBar() {
		toolbar.setTitle(SettingsProvider.getInstance()
			.getToolbarTitle());
		toggle.getDrawerArrowDrawable()
			.setColor(SettingsProvider.getInstance()
				.getTopIconsColor());
		SettingsProvider prefs = SettingsProvider.getInstance();

		toolbar.setTitleTextColor(prefs.getToolbarTextColor());
		toolbar.setBackgroundColor(prefs.getToolbarBackgroundColor());
		tv_toolbar_title.setTextColor(prefs.getToolbarTextColor());
		LinearLayout.LayoutParams logoLayoutParams = (LinearLayout.LayoutParams) logo.getLayoutParams();
		logoLayoutParams.height = prefs.getToolbarLogoHeight(this);
		logoLayoutParams.width = prefs.getToolbarLogoWidth(this);

		// An empty toolbar title centers the logo container; a non-empty title pushes the
		// container to the left.
		if (SettingsProvider.getInstance()
			.getToolbarTitle()
			.isEmpty()) {
			toolbarLayout.setGravity(Gravity.CENTER);
		} else {
			toolbarLayout.setGravity(Gravity.LEFT);
		}

		String logoUrl = SettingsProvider.getInstance()
			.getToolbarLogoURL();
		// Without a logo URL the bundled drawable is loaded through Glide as well, so both cases
		// go through the same image pipeline.
		if (TextUtils.isEmpty(logoUrl)) {
			Glide.with(this).load(Integer.valueOf(R.drawable.logo)).into(logo);
		} else {
			GlideHelper.load(Glide.with(this), this, logoUrl, logo);
		}

		// Window.setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
		// set, so the flag is added first.
		Window w = getWindow();
		if (w != null) {
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(prefs.getStatusBarColor());
		}
	}

	/**
	 * The saved state overrides the intent's initiator. onSaveInstanceState always writes "used",
	 * so after recreation no branch matches and the launch target does not open a second time.
	 */
	private void handleIntent(Intent intent, Bundle savedInstanceState) {
		String initiator = intent.getStringExtra("initiator");
		if (savedInstanceState != null) {
			initiator = savedInstanceState.getString("initiator", initiator);
		}

		// "splash" and "main" mean an ordinary launch with nothing to route. Any unknown initiator
		// also falls through without action.
		if (!"splash".equals(initiator) && !"main".equals(initiator)) {
			if ("cart".equals(initiator)) {
				goCart();
			} else if ("favorites".equals(initiator)) {
				goFavourites();
			} else if ("offer".equals(initiator)) {
				// For content deep links a due update is pushed back first; checkForUpdates,
				// called from onStart, reads the same PrefManager schedule.
				if (PrefManager.isTimeToUpdate()) {
					PrefManager.pushbackUpdate();
				}
				String offerId = intent.getStringExtra("value");
				if (offerId != null) {
					goOffer(offerId);
				}
			} else if ("category".equals(initiator)) {
				if (PrefManager.isTimeToUpdate()) {
					PrefManager.pushbackUpdate();
				}
				String group = intent.getStringExtra("value");
				if (group != null) {
					try {
						// A value that is not a number, such as "abc", is dropped silently, and
						// the home screen stays visible.
						long catId = Long.parseLong(group);
						goOffersList(catId);
					} catch (Exception e) {
					}
				}
			} else if ("link".equals(initiator)) {
				if (PrefManager.isTimeToUpdate()) {
					PrefManager.pushbackUpdate();
				}
				// The link is only stored here. checkLink opens it from onStart, and only when
				// InsertService is not running.
				link = intent.getStringExtra("value");
			} else if ("news".equals(initiator)) {
				if (PrefManager.isTimeToUpdate()) {
					PrefManager.pushbackUpdate();
				}
				String newsId = intent.getStringExtra("value");
				if (newsId != null) {
					try {
						long nId = Long.parseLong(newsId);
						goNewsDetail(nId);
					} catch (Exception e) {
					}
				}
			} else if ("article".equals(initiator)) {
				if (PrefManager.isTimeToUpdate()) {
					PrefManager.pushbackUpdate();
				}
				String articleId = intent.getStringExtra("value");
				if (articleId != null) {
					try {
						long aId = Long.parseLong(articleId);
						goArticleDetail(aId);
					} catch (Exception e) {
					}
				}
			}
		}
		// Mark the launch intent as handled so it is not processed again
		Intent i = new Intent();
		i.putExtra("initiator", "used");
		setIntent(i);
	}

	/**
	 * Pending external URL from a "link" launch. checkLink clears it before starting the viewer,
	 * so it opens at most once.
	 */
	private String link = null;

	/**
	 * The drawer menu resource is chosen by settings. The header is inflated once here and kept in
	 * headerLayout, because calling inflateHeaderView again would add another header.
	 */
	private void initNavigation() {
		navigationView.inflateMenu(SettingsProvider.getInstance()
			.getDrawerId());
		headerLayout = navigationView.inflateHeaderView(R.layout.nav_header_main);
	}

	/**
	 * Runs on every updateUI and reapplies each setting, showing or hiding items one by one. Most
	 * items are null-checked because the menu resource varies. nav_update, nav_whatsapp and
	 * nav_hide_prices are used without a check, so every drawer menu has to define them.
	 */
	private void configureNavigation() {
		if (navigationView == null) return;
		navigationView.setItemIconTintList(SettingsProvider.getInstance()
			.getNavDrawerIconColor());
		View navigationDrawerLayout = headerLayout;
		navigationDrawerLayout.setBackgroundColor(SettingsProvider.getInstance()
			.getToolbarBackgroundColor());
		TextView navTitle = navigationDrawerLayout.findViewById(R.id.navigationTitleTextView);
		navTitle.setTextColor(SettingsProvider.getInstance()
			.getNavDrawerTitleColor());
		navTitle.setText(SettingsProvider.getInstance()
			.getNavDrawerTitle());
		navTitle.setTypeface(SettingsProvider.getInstance()
			.getNavDrawerTitleFont());
		if (TextUtils.isEmpty(SettingsProvider.getInstance()
			.getNavDrawerTitle())) {
			navTitle.setVisibility(View.GONE);
		} else {
			navTitle.setVisibility(View.VISIBLE);
		}

		ImageView navHeaderLogo = navigationDrawerLayout.findViewById(R.id.nav_header_logo);
		if (SettingsProvider.getInstance()
			.isNavDrawerLogoEnabled()) {
			navHeaderLogo.setVisibility(View.VISIBLE);
			navHeaderLogo.setLayoutParams(SettingsProvider.getInstance()
				.getNavDrawerLogoParams());
			String logoUrl = SettingsProvider.getInstance()
				.getNavDrawerLogoUrl();
			if (TextUtils.isEmpty(logoUrl)) {
				Glide.with(this).load(Integer.valueOf(R.drawable.logo)).into(navHeaderLogo);
			} else {
				GlideHelper.load(Glide.with(this), this, logoUrl, navHeaderLogo);
			}
		} else {
			navHeaderLogo.setVisibility(View.GONE);
		}
		navigationView.setItemTextColor(SettingsProvider.getInstance()
			.getNavDrawerTextColor());
		MenuItem homeItem = navigationView.getMenu()
			.findItem(R.id.nav_main);
		if (homeItem != null) {
			homeItem.setTitle(SettingsProvider.getInstance()
				.getFirstTabNavTitle());
		}
		MenuItem categoryItem = navigationView.getMenu()
			.findItem(R.id.nav_category);
		if (categoryItem != null) {
			categoryItem.setTitle(SettingsProvider.getInstance()
				.getSecondTabNavTitle());
		}
		// The manual update item is always hidden, even though onNavigationItemSelected still
		// handles its id.
		navigationView.getMenu()
			.findItem(R.id.nav_update)
			.setVisible(false);

		MenuItem newsItem = navigationView.getMenu()
			.findItem(R.id.nav_news);
		if (newsItem != null) {
			// News and article items are shown only when the repository has entries. The action
			// view set here holds the unread badge that setDrawerArticlesNewsIndicatorValue fills.
			if (NewsRepository.isNewsEmpty()) {
				newsItem.setVisible(false);
			} else {
				newsItem.setVisible(true);
				newsItem.setTitle(SettingsProvider.getInstance()
					.getNavTitleNews());
				newsItem.setActionView(R.layout.menu_item_news_drawer);
			}
		}

		MenuItem whatsAppItem = navigationView.getMenu()
			.findItem(R.id.nav_whatsapp);
		if (TextUtils.isEmpty(SettingsProvider.getInstance()
			.getWhatsAppLink())) {
			whatsAppItem.setVisible(false);
		} else {
			whatsAppItem.setVisible(true);
		}

		MenuItem articleItem = navigationView.getMenu()
			.findItem(R.id.nav_articles);
		if (articleItem != null) {
			if (NewsRepository.isArticlesEmpty()) {
				articleItem.setVisible(false);
			} else {
				articleItem.setVisible(true);
				articleItem.setActionView(R.layout.menu_item_news_drawer);
				articleItem.setTitle(SettingsProvider.getInstance()
					.getNavTitleArticle());
			}
		}

		MenuItem chatItem = navigationView.getMenu()
			.findItem(R.id.nav_chat);
		if (chatItem != null) {
			if (SettingsProvider.getInstance()
				.isChatEnabled()) {
				chatItem.setVisible(true);
			} else {
				chatItem.setVisible(false);
			}
		}

		// The hide-prices switch is set from the stored preference before its listener is
		// attached, so that initial setChecked does not trigger a fragment refresh.
		MenuItem hidePrices = navigationView.getMenu()
			.findItem(R.id.nav_hide_prices);
		if (SettingsProvider.getInstance()
			.isHidePriceButtonEnabled()) {
			hidePrices.setVisible(true);
			hidePrices.setActionView(R.layout.menu_item_switch_drawer);
			SwitchCompat switchCompat = hidePrices.getActionView()
				.findViewById(R.id.navigationDrawerSwitch);
			switchCompat.setChecked(PrefManager.getHidePrices());
			switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					// A toggle stores the new value and rebuilds the current fragment, so prices
					// appear or disappear right away.
					PrefManager.setHidePrices(b);
					refreshCurrentFragment();
				}
			});
		} else {
			hidePrices.setVisible(false);
		}

		// Each indicator method runs after its item's setActionView, because it looks up the badge
		// view inside that action view.
		setDrawerArticlesNewsIndicatorValue();
		MenuItem cartItem = navigationView.getMenu()
			.findItem(R.id.nav_cart);
		if (cartItem != null) {
			cartItem.setVisible(SettingsProvider.getInstance()
				.isCartEnabled());
			cartItem.setActionView(R.layout.menu_item_cart_drawer);
		}

		setDrawerCartIndicatorValue();
		MenuItem favoritesItem = navigationView.getMenu()
			.findItem(R.id.nav_favorites);
		if (favoritesItem != null) {
			favoritesItem.setActionView(R.layout.menu_item_favorites_drawer);
		}
		setDrawerFavoritesSaleIndicator();
		MenuItem callItem = navigationView.getMenu()
			.findItem(R.id.nav_call);
		// The call item is shown whenever the stored shop has a phone that is not null. reachOut
		// and startCall additionally ignore an empty phone string.
		Shop myShop = CommonDataRepository.getShopFromDataBase();
		if (callItem != null) {
			if (myShop != null && myShop.getPhone() != null) {
				callItem.setVisible(true);
			} else {
				callItem.setVisible(false);
			}
		}

		MenuItem privateItem = navigationView.getMenu()
			.findItem(R.id.nav_private);
		// The private area item needs a login URL and must not be hidden by settings.
		if (privateItem != null) {
			if (SettingsProvider.getInstance()
				.getUrlLogin() != null
					&& !SettingsProvider.getInstance()
						.isLoginHidden()) {
				privateItem.setVisible(true);
			} else {
				privateItem.setVisible(false);
			}
		}

		MenuItem changeLocationItem = navigationView.getMenu()
			.findItem(R.id.nav_action_change_location);
		// Changing location requires city selection to be enabled and not disabled; these are two
		// separate settings and both are checked.
		if (changeLocationItem != null) {
			if (SettingsProvider.getInstance()
				.isCitySelectionEnabled()
					&& !SettingsProvider.getInstance()
						.isCitySelectionDisabled()) {
				changeLocationItem.setVisible(true);
			} else {
				changeLocationItem.setVisible(false);
			}
		}

		MenuItem aboutDelivery = navigationView.getMenu()
			.findItem(R.id.nav_action_about_delivery);
		if (aboutDelivery != null) {
			if (SettingsProvider.getInstance()
				.isAboutDeliveryEnabled()) {
				aboutDelivery.setVisible(true);
			} else {
				aboutDelivery.setVisible(false);
			}
		}

		MenuItem aboutCard = navigationView.getMenu()
			.findItem(R.id.nav_action_about_card);
		if (aboutCard != null) {
			if (SettingsProvider.getInstance()
				.isAboutCardEnabled()) {
				aboutCard.setVisible(true);
			} else {
				aboutCard.setVisible(false);
			}
		}

		MenuItem updateImages = navigationView.getMenu()
			.findItem(R.id.nav_update_images);
		if (updateImages != null) {
			if (SettingsProvider.getInstance()
				.isUpdateImagesShown()) {
				updateImages.setVisible(true);
			} else {
				updateImages.setVisible(false);
			}
		}

		// Registered last, after every item's visibility and action view are in place.
		navigationView.setNavigationItemSelectedListener(this);
	}

	/**
	 * Rebuilds the current fragment as a fresh instance of the same class with the same arguments.
	 * Only the four listed types are rebuilt; any other fragment is left alone.
	 */
	private void refreshCurrentFragment() {
		Timber.v("REFRESH CURRENT FRAGMENT");
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
		Fragment next = null;
		if (current instanceof MainFragment) next = new MainFragment();
		if (current instanceof TitleFragment) next = new TitleFragment();
		if (current instanceof NewOffersFragment) next = new NewOffersFragment();
		if (current instanceof CustomOffersFragment) next = new CustomOffersFragment();
		if (next != null) {
			next.setArguments(current.getArguments());
			// With a back stack, the top entry is popped and the new fragment pushed, so the depth
			// stays the same and back still leads to the previous screen. With an empty stack a
			// plain replace keeps the screen as the root.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				popStack();
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.mainFragmentContainer, next)
					.addToBackStack(null)
					.commit();
			} else {
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.mainFragmentContainer, next)
					.commit();
			}
		}
	}

	/**
	 * Reverses hideUI: the drawer unlocks, back works again, the content replaces the progress
	 * bar, and updateUI reapplies settings that may have changed during the update.
	 */
	private void showUI() {
		hidden = false;
		progressBar.setVisibility(View.GONE);
		mainErrorTextView.setVisibility(View.GONE);
		mainContainer.setVisibility(View.VISIBLE);
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		backStackEnabled = true;
		showBottomNavigation();
		updateUI();
		showFAB();
	}

	/**
	 * Locks the screen while InsertService works: the drawer stays closed, back goes to the
	 * launcher, toolbar clicks are ignored and only the progress bar is visible.
	 */
	private void hideUI() {
		hidden = true;
		hideFAB();
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		backStackEnabled = false;
		mainContainer.setVisibility(View.GONE);
		mainErrorTextView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		hideBottomNavigation();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns true only when a viewer activity was started. The link is cleared before
	 * startActivity, so a failed start still discards it.
	 */
	private boolean checkLink() {
		if (link != null) {
			try {
				Intent i = new Intent("android.intent.action.VIEW");
				i.setData(Uri.parse(this.link));
				this.link = null;
				startActivity(i);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Stopping unregisters the receiver, updates the cart notification and invalidates
	 * PrefManager's screen cache.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unregisterUpdateReceiver();
		showShortcutBadger();
		PrefManager.invalidateScreenCache();
	}

	/**
	 * On each start: if InsertService is not running, the UI is shown and any pending link opens;
	 * otherwise the screen stays locked until the receiver's broadcast. The update, lease, city
	 * and cart checks follow in every case.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		registerUpdateReceiver();
		if (!isMyServiceRunning(InsertService.class)) {
			showUI();
			backStackEnabled = true;
			checkLink();
		} else {
			hideUI();
		}
		checkForUpdates();
		checkLease();
		viewModel.checkCity();
		viewModel.refreshCart();
	}

	private void checkLease() {
		viewModel.performCheck();
	}

	/**
	 * Writing "used" for the initiator keeps handleIntent from repeating a deep link after
	 * recreation.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(TAG_TYPE_VIEW, typeRecyclerView.name());
		outState.putString("initiator", "used");
		super.onSaveInstanceState(outState);
	}

	/**
	 * The list mode is restored again here, after onCreate's own attempt; a bad saved name is only
	 * logged.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			typeRecyclerView = TypeRecyclerView.valueOf(savedInstanceState.getString(TAG_TYPE_VIEW));
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	/**
	 * Order of back handling: with back disabled the user goes to the launcher; an open drawer
	 * closes; an empty container falls back to the default behavior. RemoteCategoriesFragment and
	 * LoginHostFragment can take over back by returning true from pressback.
	 */
	@Override
	public void onBackPressed() {
		if (!backStackEnabled) {
			goHome();
			return;
		}
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			Fragment current = getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
			if (current == null) {
				super.onBackPressed();
				return;
			}
			if (current instanceof RemoteCategoriesFragment
					&& ((RemoteCategoriesFragment) current).pressback())
				return;
			if (current instanceof LoginHostFragment && ((LoginHostFragment) current).pressback())
				return;
			// Pops the entries above the one named "order", keeping that entry because the flag is
			// 0. If no such entry exists, this call pops nothing, and super then handles the usual
			// single step.
			getSupportFragmentManager().popBackStack("order", 0);
			super.onBackPressed();
		}
		int count = getSupportFragmentManager().getBackStackEntryCount();
		Timber.v("ENTRY COUNT " + count);
		// When the stack is empty, the hamburger toggle and the default toolbar title come back in
		// place of a back arrow or a screen title.
		if (count == 0) {
			setToolbarHomeNavigation();
			toolbar.setTitle(SettingsProvider.getInstance()
				.getToolbarTitle());
		}
	}

	/**
	 * Starts the home screen in a new task, sending this app to the background without finishing
	 * the activity.
	 */
	private void goHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Keeps the menu in topMenu for the search icon helpers. The cart-less menu is used unless the
	 * cart and its toolbar icon are both enabled. All icons are tinted with the top icon color.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		topMenu = menu;
		int color = SettingsProvider.getInstance()
			.getTopIconsColor();
		if (SettingsProvider.getInstance()
			.isCartEnabled() && SettingsProvider.getInstance().isToolbarCartShown()) {
			getMenuInflater().inflate(R.menu.main, menu);
		} else {
			getMenuInflater().inflate(R.menu.main_without_cart, menu);
		}
		MenuItem itemShare = menu.findItem(R.id.action_share);
		if (itemShare != null) {
			itemShare.getIcon()
				.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			// Share starts hidden; showIcons makes it visible again when a screen needs it.
			itemShare.setVisible(false);
		}
		MenuItem itemCart = menu.findItem(R.id.action_cart);
		if (itemCart != null) {
			itemCart.getIcon()
				.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			// A custom action view does not trigger the normal item click, so its click listener
			// forwards to onOptionsItemSelected by hand.
			itemCart.setActionView(R.layout.icon_cart_indicator);
			itemCart.getActionView()
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onOptionsItemSelected(itemCart);
					}
				});
			refreshCartIndicator();
		}
		MenuItem itemSearch = menu.findItem(R.id.action_search);
		// The search item is used without a null check, so both menu resources have to contain
		// action_search.
		itemSearch.getIcon()
			.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		itemSearch.setOnMenuItemClickListener(menuItem -> {
			goSearch(null);
			return true;
		});
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
		// Search is hidden while SearchFragment is on screen, so the user cannot stack a second
		// search on top of it.
		if (current instanceof SearchFragment) {
			menu.findItem(R.id.action_search)
				.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the click as handled, so nothing reacts while the UI is locked.
		if (hidden)
			return true;

		if (item.getItemId() == R.id.action_cart) {
			Utils.hideSoftKeyboard(MainActivity.this);
			goCart();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Glide.get(this)
			.trimMemory(level);
	}

	/**
	 * Dispatches drawer items to navigation methods. Opening favorites clears the sale flag that
	 * setDrawerFavoritesSaleIndicator reads. News and articles store the current time as last seen
	 * and then recount their badges, which drops them to zero.
	 */
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.nav_main) {
			goMainScreen(true);
		} else if (id == R.id.nav_update) {
			updateDatabase(false);
		} else if (id == R.id.nav_update_images) {
			goDownload();
		} else if (id == R.id.nav_private) {
			goUser();
		} else if (id == R.id.nav_action_change_location) {
			goPickLocation();
		} else if (id == R.id.nav_action_about_delivery) {
			goAboutDelivery();
		} else if (id == R.id.nav_action_about_card) {
			goAboutCard();
		} else if (id == R.id.nav_category) {
			goCategory();
		} else if (id == R.id.nav_favorites) {
			PrefManager.getAppPreferences()
				.edit()
				.putBoolean("com.mainapp.demobitrix_PREFERENCE_FAVORITES_SALE", false)
				.apply();
			// With bottom navigation, favorites opens through the controller, presumably so its
			// tab state matches; otherwise it is a plain fragment replace.
			if (SettingsProvider.getInstance()
				.isBottomNavigationEnabled()) {
				bottomNavController.goFavourites();
			} else {
				goFavourites();
			}
		} else if (id == R.id.nav_about) {
			goAbout();
		} else if (id == R.id.nav_call) {
			reachOut();
		} else if (id == R.id.nav_chat) {
			goChat();
		} else if (id == R.id.nav_whatsapp) {
			openWhatsApp();
		} else if (id == R.id.nav_history) {
			goHistory();
		} else if (id == R.id.nav_cart) {
			goCart();
		} else if (id == R.id.nav_settings) {
			goSettings();
		} else if (id == R.id.nav_news) {
			PrefManager.getAppPreferences()
				.edit()
				.putLong("com.mainapp.demobitrix_PREFERENCE_LAST_SEE_NEWS_DATE", System.currentTimeMillis())
				.apply();
			goNews();
			setDrawerArticlesNewsIndicatorValue();
		} else if (id == R.id.nav_articles) {
			PrefManager.getAppPreferences()
				.edit()
				.putLong("com.mainapp.demobitrix_PREFERENCE_LAST_SEE_ARTICLE_DATE", System.currentTimeMillis())
				.apply();
			goArticles();
			setDrawerArticlesNewsIndicatorValue();
		} else if (id == R.id.nav_hide_prices) {
			MenuItem hidePrices = navigationView.getMenu()
				.findItem(R.id.nav_hide_prices);
			SwitchCompat switchCompat = hidePrices.getActionView()
				.findViewById(R.id.navigationDrawerSwitch);
			switchCompat.setChecked(!switchCompat.isChecked());
		}
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (id != R.id.nav_hide_prices) {
			drawer.closeDrawer(GravityCompat.START);
		}
		return true;
	}

	public void showSearchView() {
		searchLayout.setVisibility(View.VISIBLE);
	}

	public void hideSearchView() {
		searchLayout.setVisibility(View.GONE);
	}

	/**
	 * The cached cart state comes back through the getCartIndicatorState observer and not as a
	 * return value.
	 */
	public void refreshCartIndicator() {
		viewModel.refreshCartIndicatorFromCache();
	}

	public void setDrawerCartIndicatorValue() {
	}

	/**
	 * Each badge counts entries newer than the stored last-seen time. The default of 0 is the
	 * epoch, so on first use every entry counts; for example, 5 news items never opened show "5".
	 * Hidden items are skipped, since their action view may not have been set.
	 */
	public void setDrawerArticlesNewsIndicatorValue() {
		SharedPreferences prefs = PrefManager.getAppPreferences();
		MenuItem itemArticle = navigationView.getMenu()
			.findItem(R.id.nav_articles);
		if (itemArticle != null && itemArticle.isVisible()) {
			TextView value = itemArticle.getActionView()
				.findViewById(R.id.navigationDrawerCartIndicator);
			value.setTextColor(SettingsProvider.getInstance()
				.getNavDrawerInformerTextColor());
			ViewCompat.setBackgroundTintList(value, SettingsProvider.getInstance()
				.getNawDrawerInformerColor());
			int count = NewsRepository.getArticlesAfterDateCount(new Date(prefs.getLong(
				"com.mainapp.demobitrix_PREFERENCE_LAST_SEE_ARTICLE_DATE", 0)));
			if (count > 0) {
				value.setVisibility(View.VISIBLE);
				value.setText(String.valueOf(count));
			} else {
				value.setVisibility(View.GONE);
			}
		}
		MenuItem itemNews = navigationView.getMenu()
			.findItem(R.id.nav_news);
		if (itemNews != null && itemNews.isVisible()) {
			TextView value = itemNews.getActionView()
				.findViewById(R.id.navigationDrawerCartIndicator);
			value.setTextColor(SettingsProvider.getInstance()
				.getNavDrawerInformerTextColor());
			ViewCompat.setBackgroundTintList(value, SettingsProvider.getInstance()
				.getNawDrawerInformerColor());
			int count = NewsRepository.getNewsAfterDateCount(new Date(prefs.getLong(
				"com.mainapp.demobitrix_PREFERENCE_LAST_SEE_NEWS_DATE", 0)));
			if (count > 0) {
				value.setVisibility(View.VISIBLE);
				value.setText(String.valueOf(count));
			} else {
				value.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The favorites dot depends only on a boolean preference. Selecting favorites in the drawer
	 * resets it to false.
	 */
	public void setDrawerFavoritesSaleIndicator() {
		SharedPreferences prefs = PrefManager.getAppPreferences();
		MenuItem itemFavorites = navigationView.getMenu()
			.findItem(R.id.nav_favorites);
		if (itemFavorites != null) {
			TextView value = itemFavorites.getActionView()
				.findViewById(R.id.tv_navigation_favorites_indicator);
			if (prefs.getBoolean("com.mainapp.demobitrix_PREFERENCE_FAVORITES_SALE", false)) {
				value.setVisibility(View.VISIBLE);
			} else {
				value.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * This only hides items whose source became empty and never shows them again;
	 * configureNavigation makes them visible.
	 */
	public void updateArticlesNewsDrawerMenu() {
		if (navigationView == null) {
			return;
		}
		MenuItem itemNews = navigationView.getMenu()
			.findItem(R.id.nav_news);
		if (itemNews != null && NewsRepository.isNewsEmpty()) {
			itemNews.setVisible(false);
		}
		MenuItem itemArticle = navigationView.getMenu()
			.findItem(R.id.nav_articles);
		if (itemArticle != null && NewsRepository.isArticlesEmpty()) {
			itemArticle.setVisible(false);
		}
	}

	/**
	 * A due update runs in the background, so the screen stays usable.
	 */
	private void checkNextUpdateDate() {
		if (PrefManager.isTimeToUpdate()) {
			updateDatabase(true);
		}
	}

	/**
	 * Uses the same four animations for push and pop; the entry goes on the back stack without a
	 * name.
	 */
	public void replaceFragmentAnimate(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter,
					R.anim.fragment_pop_exit)
			.replace(R.id.mainFragmentContainer, fragment)
			.addToBackStack(null)
			.commit();
	}

	/**
	 * Back stack entries added here have no name, so they can only be popped one at a time or
	 * through a named entry below them.
	 */
	public void replaceFragment(Fragment f, boolean addToBackStack) {
		if (addToBackStack) {
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.mainFragmentContainer, f)
				.addToBackStack(null)
				.commit();
		} else {
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.mainFragmentContainer, f)
				.commit();
		}
	}

	/**
	 * In the foreground case the screen locks, the service starts if it is not already running,
	 * and the app moves to SplashActivity, finishing this activity. In the background case only
	 * the service is started. A RuntimeException from startService is logged.
	 */
	public void updateDatabase(boolean background) {
		if (!background) {
			hideUI();
		}
		if (!isMyServiceRunning(InsertService.class)) {
			Timber.v("STARTING SERVICE");
			try {
				startService(InsertService.createUpdateIntent(context, background));
			} catch (RuntimeException e) {
				Timber.e(e);
			}
		} else {
			Timber.v("SERVICE ALREADY RUNNING");
		}
		if (!background) {
			goSplash();
		}
	}

	public View getSearchView() {
		return searchLayout;
	}

	/**
	 * Compares class names against the running services that ActivityManager reports; the first
	 * match returns true.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName()
				.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public DrawerLayout getDrawer() {
		return drawer;
	}

	public ActionBarDrawerToggle getToggle() {
		return toggle;
	}

	public void setToggle(ActionBarDrawerToggle toggle) {
		this.toggle = toggle;
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public TypeRecyclerView getTypeRecyclerView() {
		return typeRecyclerView;
	}

	public void setTypeRecyclerView(TypeRecyclerView typeRecyclerView) {
		this.typeRecyclerView = typeRecyclerView;
	}

	/**
	 * Returns a View visibility constant, or -1 when the current layout has no view pager.
	 */
	public int getToolbarTabLayoutVisibility() {
		ViewPager pager = findViewById(R.id.mainFragmentViewPager);
		if (pager != null) {
			return pager.getVisibility();
		} else {
			return -1;
		}
	}

	public void showShortcutBadger() {
		NotificationHelper.updateCartNotification(this);
	}

	/**
	 * Order matters: configureNavigation attaches the action views before the indicator methods
	 * look up badges inside them, and invalidateOptionsMenu rebuilds the toolbar menu last.
	 */
	public void updateUI() {
		configureToolBar();
		configureNavigation();
		setDrawerCartIndicatorValue();
		refreshCartIndicator();
		setDrawerFavoritesSaleIndicator();
		updateArticlesNewsDrawerMenu();
		setDrawerArticlesNewsIndicatorValue();
		bottomNavController.setupBottomNavigation();
		invalidateOptionsMenu();
	}

	/**
	 * A plain title hides the logo container and writes to the toolbar's own title.
	 */
	@Override
	public void setToolbarTitle(String title) {
		View main = findViewById(R.id.toolbar_container);
		if (main != null) {
			main.setVisibility(View.GONE);
		}
		if (toolbar != null) {
			toolbar.setTitle(title);
		}
	}

	/**
	 * With the logo enabled, the toolbar title is cleared and the text goes into the subtitle view
	 * beside the logo; otherwise this behaves like setToolbarTitle.
	 */
	@Override
	public void setToolbarTitleShowLogo(String title) {
		if (SettingsProvider.getInstance().isToolbarLogoEnabled()) {
			View main = findViewById(R.id.toolbar_container);
			if (main != null) {
				main.setVisibility(View.VISIBLE);
			}
			TextView textView = findViewById(R.id.toolbar_subtitle);
			if (toolbar != null) {
				toolbar.setTitle("");
			}
			if (textView != null) {
				textView.setText(title);
			}
		} else {
			setToolbarTitle(title);
		}
	}

	/**
	 * The toolbar menu can lack items early in the lifecycle, and a NullPointerException from that
	 * is caught and logged.
	 */
	public void hideShareToolbarIcon() {
		try {
			MenuItem itemShare = toolbar.getMenu()
				.findItem(R.id.action_share);
			if (itemShare != null) {
				itemShare.setVisible(false);
			}
		} catch (NullPointerException e) {
			Timber.e(e);
		}
	}

	/**
	 * A missing cart item, for example with the cart-less menu, makes findItem return null; the
	 * resulting exception is ignored.
	 */
	public void hideCartToolbarIcon() {
		try {
			getToolbar().getMenu()
				.findItem(R.id.action_cart)
				.setVisible(false);
		} catch (NullPointerException e) {
		}
	}

	/**
	 * topMenu stays null until onCreateOptionsMenu runs, so calls made before that are caught and
	 * logged.
	 */
	public void hideSearchToolbarIcon() {
		try {
			topMenu.findItem(R.id.action_search)
				.setVisible(false);
		} catch (NullPointerException e) {
			Timber.e(e);
		}
	}

	/**
	 * Search stays hidden while SearchFragment is current, matching onCreateOptionsMenu.
	 */
	public void showSearchToolbarIcon() {
		try {
			Fragment current = getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
			if (current instanceof SearchFragment) return;
			topMenu.findItem(R.id.action_search)
				.setVisible(true);
		} catch (NullPointerException e) {
		}
	}

	public void hideChatButton() {
		hideFAB();
	}

	public void showChatButton() {
		showFAB();
	}

	@Override
	public void increaseChatButtonMargin() {
		increaseBottomMargin();
	}

	@Override
	public void resetChatButtonMargin() {
		resetBottomMargin();
	}

	/**
	 * Drops the up arrow and installs a new drawer toggle as the drawer listener, then syncs it
	 * and recolors its icon. A missing action bar is caught and logged.
	 */
	public void setToolbarHomeNavigation() {
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getToggle().syncState();
			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, getDrawer(), getToolbar(),
					R.string.navigation_drawer_open, R.string.navigation_drawer_close);
			getDrawer().setDrawerListener(toggle);
			setToggle(toggle);
			getToggle().syncState();
			getToggle().getDrawerArrowDrawable()
				.setColor(SettingsProvider.getInstance()
					.getTopIconsColor());
		} catch (NullPointerException e) {
			Timber.e(e);
		}
	}

	/**
	 * Shows a tinted back arrow whose click goes through onBackPressed, so all of its back
	 * handling rules apply to the arrow too.
	 */
	public void setToolbarBackNavigation() {
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			Drawable toggleDrawable = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
			toggleDrawable.setColorFilter(SettingsProvider.getInstance().getTopIconsColor(),
					PorterDuff.Mode.SRC_ATOP);
			getSupportActionBar().setHomeAsUpIndicator(toggleDrawable);
			getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} catch (NullPointerException e) {
			Timber.e(e);
		}
	}

	@Override
	public void setTypeView(TypeRecyclerView type) {
		setTypeRecyclerView(type);
	}

	@Override
	public TypeRecyclerView getTypeView() {
		return getTypeRecyclerView();
	}

	/**
	 * Runs a due update in the background and then makes sure the periodic update alarm is
	 * scheduled if it does not exist yet.
	 */
	@Override
	public void checkForUpdates() {
		checkNextUpdateDate();
		if (!XmlService.updateAlarmIsExist(this)) {
			XmlService.setNormalAlarm(this);
		}
	}

	/**
	 * Each item is checked separately, because which items exist depends on the inflated menu.
	 */
	public void showIcons() {
		Toolbar toolbar = getToolbar();
		if (toolbar == null) return;
		Menu menu = toolbar.getMenu();
		if (menu == null) return;
		MenuItem itemShare = menu.findItem(R.id.action_share);
		if (itemShare != null) itemShare.setVisible(true);
		MenuItem itemSearch = menu.findItem(R.id.action_search);
		if (itemSearch != null) itemSearch.setVisible(true);
		MenuItem itemCart = menu.findItem(R.id.action_cart);
		if (itemCart != null) itemCart.setVisible(true);
	}

	/**
	 * Locks the drawer and disables back while CheckCartService runs; showUI is what unlocks them
	 * again.
	 */
	@Override
	public void verifyCart() {
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		backStackEnabled = false;
		if (!isMyServiceRunning(CheckCartService.class)) {
			Timber.v("STARTING SERVICE");
			try {
				startService(CheckCartService.createUpdateIntent(context));
			} catch (RuntimeException e) {
				Timber.e(e);
			}
		} else {
			Timber.v("SERVICE ALREADY RUNNING");
		}
	}

	/**
	 * Shows only the progress bar while InsertService reloads data after login. Unlike hideUI, it
	 * leaves the drawer, the back key and the hidden flag unchanged.
	 */
	@Override
	public void loginDatabaseRefresh() {
		hideFAB();
		if (!isMyServiceRunning(InsertService.class)) {
			Timber.v("STARTING SERVICE");
			try {
				startService(InsertService.createUpdateIntent(context, false, false));
			} catch (RuntimeException e) {
				Timber.e(e);
			}
		} else {
			Timber.v("SERVICE ALREADY RUNNING");
		}
		mainContainer.setVisibility(View.GONE);
		mainErrorTextView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideBottomNavigation() {
		bottomNavController.hideBottomNavigation();
	}

	public void showBottomNavigation() {
		bottomNavController.showBottomNavigation();
	}

	/**
	 * Handles banner clicks: an empty value is ignored, and an unknown display type does nothing.
	 */
	@Override
	public void click(String displayType, String headerLinkValue, String extra) {
		Timber.v("displayType: " + displayType);
		Timber.v("headerLinkValue " + headerLinkValue);
		if (TextUtils.isEmpty(headerLinkValue)) return;

		if ("url".equals(displayType)) {
			if (!headerLinkValue.startsWith("http://") && !headerLinkValue.startsWith("https://")) {
				headerLinkValue = "http://" + headerLinkValue;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(headerLinkValue));
			startActivity(intent);
		} else if ("item".equals(displayType)) {
			try {
				goOffer(headerLinkValue);
			} catch (NumberFormatException e) {
				Timber.e("NumberFormatException " + e.getMessage());
			}
		} else if ("group".equals(displayType)) {
			try {
				long catId = Long.parseLong(headerLinkValue);
				goOffersList(catId);
			} catch (NumberFormatException e) {
				Timber.e("NumberFormatException " + e.getMessage());
			}
		} else if ("articles".equals(displayType)) {
			try {
				long articleId = Long.parseLong(headerLinkValue);
				goArticleDetail(articleId);
			} catch (NumberFormatException e) {
				Timber.e("NumberFormatException " + e.getMessage());
			}
		} else if ("news".equals(displayType)) {
			try {
				long newsId = Long.parseLong(headerLinkValue);
				goNewsDetail(newsId);
			} catch (NumberFormatException e) {
				Timber.e("NumberFormatException " + e.getMessage());
			}
		} else if ("query".equals(displayType)) {
			goQuery(headerLinkValue, extra);
		} else if ("download".equals(displayType)) {
			goDownload();
		}
	}

	@Override
	public void goOffer(String offerId) {
		replaceFragment(fragmentFactory.getOfferFragment(offerId), true);
	}

	@Override
	public void goOffersList(long id) {
		replaceFragment(fragmentFactory.getOffersListFragment(id), true);
	}

	@Override
	public void popStack() {
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void popStackImmediate() {
		getSupportFragmentManager().popBackStackImmediate();
	}

	@Override
	public void goDownload() {
		replaceFragment(fragmentFactory.getDownloadFragment(), true);
	}

	/**
	 * With bottom navigation the flag is ignored, and the first tab always goes on the back stack.
	 */
	@Override
	public void goMainScreen(boolean addToBackStack) {
		if (SettingsProvider.getInstance()
			.isBottomNavigationEnabled()) {
			replaceFragment(fragmentFactory.getFirstTabFragment(), true);
		} else {
			replaceFragment(fragmentFactory.getMainFragment(), addToBackStack);
		}
	}

	@Override
	public void goArticleDetail(long id) {
		replaceFragment(fragmentFactory.getArticleDetailFragment(id), true);
	}

	@Override
	public void goNewsDetail(long newsId) {
		replaceFragment(fragmentFactory.getNewsDetailFragment(newsId), true);
	}

	/**
	 * Categories and favorites each pick a tab fragment or a standalone page depending on whether
	 * bottom navigation is enabled.
	 */
	@Override
	public void goCategory() {
		if (SettingsProvider.getInstance()
			.isBottomNavigationEnabled()) {
			replaceFragment(fragmentFactory.getCategoryFragment(), true);
		} else {
			replaceFragment(fragmentFactory.getCategoryPage(), true);
		}
	}

	@Override
	public void goFavourites() {
		if (SettingsProvider.getInstance()
			.isBottomNavigationEnabled()) {
			replaceFragment(fragmentFactory.getFavouritesFragment(), true);
		} else {
			replaceFragment(fragmentFactory.getFavPage(), true);
		}
	}

	@Override
	public void goUser() {
		replaceFragment(fragmentFactory.getUserFragment(), true);
	}

	@Override
	public void goUserReturn() {
		replaceFragment(fragmentFactory.getUserFragmentReturn(), true);
	}

	/**
	 * Uses the router instead of replaceFragment, so the cart's back stack handling is decided in
	 * FragmentRouter.
	 */
	@Override
	public void goCart() {
		router.routeToCart(getSupportFragmentManager());
	}

	@Override
	public void goHistory() {
		replaceFragment(fragmentFactory.getHistoryFragment(), true);
	}

	@Override
	public void goNews() {
		replaceFragment(fragmentFactory.getNewsFragment(), true);
	}

	@Override
	public void goSettings() {
		replaceFragment(fragmentFactory.getSettingsFragment(), true);
	}

	@Override
	public void goAbout() {
		replaceFragment(fragmentFactory.getAboutFragment(), true);
	}

	@Override
	public void goLoad() {
		replaceFragment(fragmentFactory.getLoadFragment(), true);
	}

	@Override
	public void goFirstTab(boolean addToBackStack) {
		replaceFragment(fragmentFactory.getFirstTabFragment(), addToBackStack);
	}

	@Override
	public void goChat() {
		replaceFragment(fragmentFactory.getChatFragment(), true);
	}

	@Override
	public void goArticles() {
		replaceFragment(fragmentFactory.getArticlesFragment(), true);
	}

	@Override
	public void goSearch(String query) {
		replaceFragment(fragmentFactory.getSearchFragment(query), true);
	}

	/**
	 * Query screens open only when the API is enabled; otherwise the call does nothing.
	 */
	@Override
	public void goQuery(String query, String title) {
		if(SettingsProvider.getInstance().isApiEnabled()) {
			replaceFragment(fragmentFactory.getQueryFragment(query, title), true);
		}
	}

	@Override
	public void goOfferAnimate(String offerId) {
		replaceFragmentAnimate(fragmentFactory.getOfferFragment(offerId));
	}

	/**
	 * Writes ADD_TO_CART into the arguments supplied by the factory; getOfferFragment has to set a
	 * non-null arguments bundle for this to work.
	 */
	@Override
	public void goOfferAnimate(String offerId, boolean addToCart) {
		Fragment f = fragmentFactory.getOfferFragment(offerId);
		f.getArguments().putBoolean("ADD_TO_CART", addToCart);
		replaceFragmentAnimate(f);
	}

	@Override
	public View getCoordinatorLayout() {
		return coordinatorLayout;
	}

	@Override
	public void goAboutDelivery() {
		replaceFragment(fragmentFactory.getAboutDeliveryFragment(), true);
	}

	public void goAboutCard() {
		replaceFragment(fragmentFactory.getAboutCardFragment(), true);
	}

	/**
	 * The intent is limited to one package, and any failure, such as that app not being installed,
	 * is logged instead of reported to the user.
	 */
	@Override
	public void openWhatsApp() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage("com.whatsapp");
			intent.setData(Uri.parse(SettingsProvider.getInstance()
				.getWhatsAppLink()));
			startActivity(intent);
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
	 * needed. An empty or missing phone does nothing.
	 */
	@Override
	public void startCall() {
		try {
			Shop myShop = CommonDataRepository.getShopFromDataBase();
			if (myShop != null && !TextUtils.isEmpty(myShop.getPhone())) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + myShop.getPhone()));
				startActivity(intent);
			}
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	/**
	 * A dialog with two entries: index 0 dials the shop phone, and any other index builds a mailto
	 * URI with an encoded subject and opens a chooser. Missing contact data returns quietly, and a
	 * failed start shows a toast.
	 */
	public void reachOut() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Выберите действие:");
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.listview_item_action);
		arrayAdapter.add("Позвонить в магазин");
		arrayAdapter.add("Написать письмо");
		builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					Shop myShop = CommonDataRepository.getShopFromDataBase();
					if (myShop == null) return;
					if (TextUtils.isEmpty(myShop.getPhone())) return;

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + CommonDataRepository.getShopFromDataBase()
						.getPhone()));
					try {
						startActivity(intent);
					} catch (Exception e) {
						Timber.e(e);
						Toast.makeText(MainActivity.this, "Не удалось совершить звонок", Toast.LENGTH_SHORT)
							.show();
					}
				} else {
					Shop myShop = CommonDataRepository.getShopFromDataBase();
					if (myShop == null) return;
					if (TextUtils.isEmpty(myShop.getEmail())) return;

					Intent intent = new Intent(Intent.ACTION_SENDTO);
					String uriText = "mailto:" + myShop.getEmail() + "?subject=" +
							Uri.encode("Вопрос по приложению");
					Uri uri = Uri.parse(uriText);

					intent.setData(uri);
					try {
						startActivity(Intent.createChooser(intent, "Выберите приложение для отправки письма"));
					} catch (Exception e) {
						Timber.e(e);
						Toast.makeText(MainActivity.this, "Не найдено подходящих приложений для отправки " +
								"письма", Toast.LENGTH_SHORT)
							.show();
					}
				}
			}
		});
		builder.show();
	}

	/**
	 * Picks the page to open: an offer detail screen handles it itself, and user-related screens
	 * open the private URL when one is set. Everything else opens the shop URL, and any failure is
	 * logged.
	 */
	@Override
	public void goSite() {
		try {
			// Если мы находимся на детальном оффере
			Fragment current = getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
			if (current instanceof OfferDetailFragment) {
				((OfferDetailFragment) current).goToSite();
				return;
			}

			if (current instanceof LoginFragment || current instanceof PrivateFragment ||
					current instanceof UserFragment) {
				if (!TextUtils.isEmpty(SettingsProvider.getInstance().getPrivateUrl())) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(SettingsProvider.getInstance().getPrivateUrl()));
					startActivity(i);
					return;
				}
			}

			Shop myShop = CommonDataRepository.getShopFromDataBase();
			if (myShop == null) return;
			if (TextUtils.isEmpty(myShop.getUrl())) return;
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(myShop.getUrl()));
			startActivity(i);
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	@Override
	public boolean suggestLogin(String message) {
		return viewModel.suggestLogin(message);
	}

	@Override
	public void routeToOrderScreen(OrderInfo order) {
		router.routeToOrderScreen(getSupportFragmentManager(), order);
	}

	/**
	 * Same transaction as replaceFragment with a back stack, written inline.
	 */
	@Override
	public void goPrivate() {
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.mainFragmentContainer, fragmentFactory.getPrivateFragment())
			.addToBackStack(null)
			.commit();
	}

	/**
	 * Forwards only to a BaseFragment in the main container; other fragments ignore the call.
	 */
	@Override
	public void resumeOperation() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
		if (current instanceof BaseFragment) {
			((BaseFragment) current).resumeOperation();
		}
	}

	@Override
	public void goLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Removes the global RxJava handler installed in onCreate and marks that an update is needed
	 * before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		RxJavaPlugins.setErrorHandler(null);
		PrefManager.setNeedsToUpdate();
		super.onDestroy();
	}

	/**
	 * When nothing has focus, a throwaway view is created so the call still has a view to take a
	 * window token from.
	 */
	@Override
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view == null) {
			view = new View(this);
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * The bottom navigation highlights its icons based on whichever fragment is currently in the
	 * main container.
	 */
	@Override
	public void refreshIcon() {
		bottomNavController.refreshIcons(getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer));
	}

	@Override
	public void refreshCart() {
		viewModel.refreshCart();
	}

	/**
	 * Both overloads pass straight to the view model; this one hands over a known CartState
	 * instead of asking it to reload.
	 */
	@Override
	public void refreshCart(CartState state) {
		viewModel.refreshCart(state);
	}
}
